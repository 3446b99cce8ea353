/*
 * Chooses a sort column and direction with two radio groups and reports them on OK. Each enum
 * constant pairs a text fragment from getName with its radio button id, which maps checks to
 * constants. The constructor attaches listeners before checking the initial values, so those
 * checks flow through the listeners into the fields. show calls setListener again, which
 * reattaches the same handlers.
 */
package com.valvirel.watasiha.timestamp.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.valvirel.watasiha.timestamp.R;

public class OrderByPicker extends MyDialog {
    public interface Callback {
        boolean onOkClick(Column column, Order order);
    }

    private Callback callback;

    /**
     * The name strings carry their own spacing. For example, TIMESTAMP then DESC concatenate to
     * "timestamp desc ".
     */
    public enum Column {
        TIMESTAMP("timestamp", R.id.timestamp),
        UPDATE_TIME("update_time",R.id.update_time),
        CREATED_TIME("timestamps.rowid ",R.id.created_time);

        private String name;
        private int val;

        Column(String name, int val) {
            this.name = name;
            this.val = val;
        }
        public String getName() {
            return name;
        }
    }

    public enum Order {
        ASC(" asc ", R.id.asc),
        DESC(" desc ", R.id.desc);

        private String name;
        private int val;

        Order(String name, int val) {
            this.name = name;
            this.val = val;
        }

        public String getName() {
            return name;
        }
    }

     private Column column;
     private Order order;

     private RadioGroup columnGroup,orderGroup;


    public OrderByPicker(final Context context, Column initColumn, Order initOrder, Callback callback) {
        super(R.layout.dialog_order_by_picker, context);
        this.callback = callback;

        columnGroup = dialog.findViewById(R.id.column);
        orderGroup = dialog.findViewById(R.id.order);

        // Listeners go first so that the initial checks below also update the fields.
        setListener();
        setColumn(initColumn);
        setOrder(initOrder);
    }

    public void setOrder(Order order) {
        // A null order falls back to DESC.
        this.order = order==null? Order.DESC:order;
        // Checking the button fires the order listener, which sets the same value again.
        orderGroup.check(this.order.val);
    }

    public void setColumn(Column column) {
        // A null column falls back to TIMESTAMP.
        this.column = column == null? Column.TIMESTAMP:column;
        columnGroup.check(this.column.val);
    }


    @Override
    public void show() {
        super.show();
    }

    @Override
    public void setListener() {
        setCancelListener(R.id.cancel);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback's boolean result is not used; the dialog closes after every OK.
                callback.onOkClick(column, order);
                dialog.dismiss();
            }
        });

        columnGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // An id matching no constant yields null, and that null is what OK then reports.
                column = getColumn(i);
            }
        });

        orderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                order = getOrder(i);
            }
        });

    }

    @Override
    protected void setCancelListener(int cancel) {
        ((Button) dialog.findViewById(cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Linear search of the constants by radio id.
     */
    private Column getColumn(int val){
        for(Column column:Column.values()){
            if(column.val == val) return column;
        }
        return null;
    }

    /**
     * Same lookup as getColumn, over the two orders.
     */
    private Order getOrder(int val){
        for (Order order:Order.values()){
            if(order.val == val) return order;
        }
        return null;
    }

}
