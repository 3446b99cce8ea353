/*
 * One row of the dot graph: a coloured label stacked above a Dots strip. The colours go to the
 * label and are also kept in fields, so a click can rebuild the label inside an EmptyDialog next
 * to a PointSumGraph of the row's dots grouped by hour. Positions must be set before text, because
 * setText appends the dot count read from the strip. Tapping the graph closes the dialog.
 */
package com.valvirel.watasiha.timestamp.ui.dotgraph;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.ui.dialog.EmptyDialog;
import com.valvirel.watasiha.timestamp.ui.statistics.PointSumGraph;

import java.util.List;

public class DotWithText extends LinearLayout {

    private TextView textView;
    private Dots dots;
    private int bgColor;
    private int textColor;
    /**
     * One shared params object lets both children fill the width and wrap their height.
     */
    private final static LinearLayout.LayoutParams params
            = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    /**
     * Package-private; DotDataAdapter creates rows this way and binds their data later.
     */
    DotWithText(Context context) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(this.getContext());
        textView.setLayoutParams(params);

        dots = new Dots(getContext());
        dots.setLayoutParams(params);
        addView(textView);
        addView(dots);

        setListener();
    }
    
    public DotWithText(Context context, List<Double> positions, int bgColor, int textColor) {
        this(context);
        // No text is set here, so the label stays empty until setText is called.
        setPositions(positions);
        setTextColor(textColor);
        setBgColor(bgColor);
    }

    public void setPositions(List<Double> positions) {
        dots.setPositions(positions);
    }

    public void setBgColor(int bgColor) {
        textView.setBackgroundColor(bgColor);
        this.bgColor = bgColor;
    }

    public void setTextColor(int textColor) {
        textView.setTextColor(textColor);
        this.textColor = textColor;
    }

    public void setText(String text) {
        textView.setText(text);
        // For example, label "Walk" with 3 positions becomes "Walk(3)".
        textView.append("("+dots.getCount()+")");
        // Vertical padding of 20 px is applied when the text is set, which replaces the zero
        // padding the adapter gives the row when it is created.
        setPadding(0,20,0,20);
    }

    private void setListener() {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EmptyDialog dialog = new EmptyDialog(getContext());

                // A new TextView is needed because the row's own label already has a parent, and a
                // view can have only one.
                TextView textViewCopy = new TextView(getContext());
                textViewCopy.setText(textView.getText());
                textViewCopy.setBackgroundColor(bgColor);
                textViewCopy.setTextColor(textColor);

                dialog.add(textViewCopy);

                // Dots.toPointSumGraphData groups the dots into 24 hourly buckets.
                PointSumGraph graph = new PointSumGraph(getContext().getString(R.string.hour),dots.toPointSumGraphData());
                View graphView = graph.getView(getContext());

                dialog.add(graphView);
                dialog.show();

                // A tap on the graph closes the dialog.
                graphView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }
}
