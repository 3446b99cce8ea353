/*
 * Abstract base fragment that shows a timeline of timestamps in a RecyclerView and adds a memo
 * filter, a sort button and a per-item popup menu. Subclasses supply the layout, a creation hook
 * and the start and end times of the search range. TimestampController drives loading and dialogs,
 * and calls back into the package-private methods here to show, fill and refresh the list. Every
 * list view reads the shared static MainModel.timestampList through a TimestampRecyclerView
 * wrapper. onCreateView must run first, since it assigns the RecyclerView and registers this
 * fragment with the address bar, the fragment menu and the model.
 */
package com.valvirel.watasiha.timestamp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirel.watasiha.mylibrary.mUtil;
import com.valvirel.watasiha.timestamp.MainActivity;
import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.R;
import com.valvirel.watasiha.timestamp.Timestamp;
import com.valvirel.watasiha.timestamp.database.ExportCsv;
import com.valvirel.watasiha.timestamp.database.myDatabase;
import com.valvirel.watasiha.timestamp.ui.timeline.TimestampAdapter;
import com.valvirel.watasiha.timestamp.ui.timeline.TimestampRecyclerView;

import java.util.List;

public abstract class TimestampFragment extends Fragment implements TagAddressBar.Callback, TimestampAdapter.TimestampListener, FragmentMenu.CallBack, MainModel.DeleteTimestampObserver {

    /**
     * Created on first use by getTimestampController, so it survives view recreation while the
     * views below are replaced.
     */
    private TimestampController timestampController;
    /**
     * Wraps recyclerView together with the shared list; null until first needed, then built by
     * getTimestampRecyclerView or setTimestampListToRecyclerView.
     */
    private TimestampRecyclerView timestampRecyclerView;
    private RecyclerView recyclerView;
    /**
     * Holds the memo search text that is applied to loads, copies, shares and CSV export.
     */
    private MemoFilterView memoFilter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(getLayoutResId(), container, false);
        recyclerView = root.findViewById(R.id.timestamps);
        // A new view needs a new wrapper, which sets this view's adapter.
        timestampRecyclerView = null;
        memoFilter = root.findViewById(R.id.memoFilter);
        // A search re-runs the address change handler with the current address id, so the list
        // reloads with the new memo text.
        memoFilter.init(getMyDatabase(), new MemoFilterView.Callback() {
            @Override
            public void onSearch() {
                onAddressChange(getTagAddressBar().getCurrentId());
                Log.e("test", "onSearch()");
            }
        });

        // The hook runs after the shared views are bound, so subclasses can rely on recyclerView
        // and memoFilter.
        onCreateViewHook(root);

        getTagAddressBar().setCallback(this);
        getMainActivity().getFragmentMenu().setFindingAllCallBack(this);
        // When the destination changes, any running fling is stopped and the view reference is
        // dropped.
        getMainActivity().setDestinationChangeListener(new MainActivity.DestinationChangeListener() {
            @Override
            public void onChange() {
                if(recyclerView != null) {
                    recyclerView.stopScroll();
                    recyclerView = null;
                }
            }
        });
        // Registers this fragment as the observer, so deletions from the model reach
        // onDeleteTimestamp and onDeleteFounds.
        getMainModel().setDeleteTimestampObserver(this);
        root.findViewById(R.id.sort).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getTimestampController().showOrderByPicker();
            }
        });

        return root;
    }

    /**
     * The show, hide, add, notify, repaint, toast and font-size methods form the surface that
     * TimestampController uses to update this view.
     */
    void showRecyclerView(){
        recyclerView.setVisibility(View.VISIBLE);
    }

    void hideRecyclerView(){
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Appends a loaded block through the wrapper; callers pair it with notifyItemRangeInserted,
     * for example start 20 and amount 20 after a second block of 20.
     */
    void addToRecyclerView(List<Timestamp> array){
        getTimestampRecyclerView().add(array);
    }

    void notifyItemRangeInserted(int start, int amount){
        getTimestampRecyclerView().notifyItemRangeInserted(start, amount);
    }

    void notifyItemChanged(int pos){
        getTimestampRecyclerView().notifyItemChanged(pos);
    }

    void repaint(){
        getTagAddressBar().reload();
    }

    void showFailedToast(){
        Toast.makeText(getContext(), R.string.fail, Toast.LENGTH_SHORT).show();
    }

    protected abstract void onCreateViewHook(View root);

    protected abstract int getLayoutResId();

    /**
     * Hands the address id to the controller, which loads the first block for that address.
     */
    protected void loadFirstBlock(final int addressId){
        getTimestampController().loadFirstBlock(addressId);
    }

    protected TagAddressBar getTagAddressBar(){
        return getMainActivity().getTagAddressBar();
    }

    /**
     * The cast requires the host activity to be MainActivity.
     */
    private MainActivity getMainActivity(){
        return (MainActivity) getActivity();
    }

    protected myDatabase getMyDatabase() {
        return getMainModel().getDatabase();
    }

    protected MainModel getMainModel(){
        return getMainActivity().getMainModel();
    }

    /**
     * The controller is created with this fragment as its view and the shared model.
     */
    protected TimestampController getTimestampController() {
        if(timestampController == null) {
            timestampController = new TimestampController(this, getMainModel());
        }
        return timestampController;
    }

    protected String getMemoFilter(){
        return memoFilter.getText();
    }

    /**
     * Reuses the wrapper when one exists and only swaps in the current shared list, then returns
     * the view to the top.
     */
    protected void setTimestampListToRecyclerView(){
        if(timestampRecyclerView == null){
            timestampRecyclerView = new TimestampRecyclerView(this, recyclerView, MainModel.timestampList);
        }else{
            timestampRecyclerView.setTimestampList(MainModel.timestampList);
        }

        scrollToTop();
    }

    protected void scrollToTop(){
        recyclerView.scrollTo(0,0);
    }

    abstract protected long getEndTime();

    @Override
    public void onTimestampClick(View view, final Timestamp timestamp, final TimestampAdapter.TimestampViewHolder timestampViewHolder, final int position) {
        PopupMenu popupMenu = new PopupMenu(getContext(), view);
        MenuInflater menuInflater = popupMenu.getMenuInflater();
        menuInflater.inflate(R.menu.timestamp_menu, popupMenu.getMenu());
        popupMenu.show();

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.edit:
                        getTimestampController().showEditor(timestamp, position);
                        break;
                    case R.id.move_to_this_address:
                        // Switching the address bar to the timestamp's tag moves the view to that
                        // tag.
                        getTagAddressBar().setCurrentId(timestamp.getTagId());
                        break;
                    case R.id.delete:
                        getTimestampController().showDeleteConfirmationDialog(timestamp);
                        break;
                    case R.id.delete_founds:
                        getTimestampController().showDeletingFoundsConfirmationDialog(timestamp);
                        break;
                    case R.id.font_size:
                        // The holder's font size is truncated to an int for the picker; for
                        // example, 14.7 becomes 14.
                        int fontSize = (int)timestampViewHolder.getFontSize();
                        getTimestampController().showFontSizePicker(fontSize);
                        break;
                    case R.id.switch_memo_appearance:
                        timestampRecyclerView.switchMemoAppearance(getContext());
                        break;
                    case R.id.switch_interval_visibility:
                        timestampRecyclerView.switchElapsedVisibility(getContext());
                        break;
                    case R.id.share_whole:
                        shareWhole(timestamp);
                        break;
                    case R.id.copy_to_clipboard_whole:
                        copyWhole(timestamp);
                        break;
                    case R.id.share_memo:
                        shareMemo(timestamp);
                        break;
                    case R.id.copy_to_clipboard_memo:
                        copyMemo(timestamp);
                        break;
                }
                // Returning false reports the click as not consumed.
                return false;
            }
        });
    }

    @Override
    public void onTimestampLongClick(Timestamp timestamp, int position) {
        getTimestampController().showEditor(timestamp, position);
    }

    @Override
    public String getText(Timestamp timestamp) {
        // Item text excludes the memo and uses the full name of the current address.
        return timestamp.getTextWithoutMemo(getContext(), getTagAddressBar().getFullName());
    }

    @Override
    public void onReachBottom(RecyclerView recyclerView) {
        // Scrolling to the end is passed to the controller, which handles loading further items.
        getTimestampController().onReachBottom(recyclerView);
    }

    void setFontSize(int value){
        timestampRecyclerView.setFontSize(value);
    }

    private void shareWhole(Timestamp timestamp){
        mUtil.share(getContext(), timestamp.getText(getContext()));
    }

    private void shareMemo(Timestamp timestamp){
        mUtil.share(getContext(), timestamp.getMemo());
    }

    private void copyWhole(Timestamp timestamp){
        mUtil.copyToClipboard(getContext(), timestamp.getText(getContext()));
    }

    private void copyMemo(Timestamp timestamp){
        mUtil.copyToClipboard(getContext(), timestamp.getMemo());
    }

    @Override
    public void copyAllOfFound() {
        // Copy, share and CSV export all use the same conditions: the range from the subclass plus
        // the memo filter text.
        getTimestampController().copyAllOfFound(getContext(), getStartTime(), getEndTime(), getMemoFilter());
    }

    abstract protected long getStartTime();

    @Override
    public void shareAllOfFound() {
        getTimestampController().shareAllOfFound(getContext(), getStartTime(), getEndTime(), getMemoFilter());
    }

    @Override
    public void setFindingConditionOfCsv(ExportCsv exportCsv) {
        // CSV export also takes the current tag id, which copy and share leave to the controller.
        exportCsv.setTagId(getTagAddressBar().getCurrentId());
        exportCsv.setFrom(getStartTime());
        exportCsv.setTo(getEndTime());
        exportCsv.setMemoFilter(getMemoFilter());
    }

    /**
     * Lazy accessor that builds the wrapper from the current recyclerView and the shared list.
     */
    protected TimestampRecyclerView getTimestampRecyclerView() {
        if(timestampRecyclerView == null){
            timestampRecyclerView = new TimestampRecyclerView(this, recyclerView, MainModel.timestampList);
        }
        return timestampRecyclerView;
    }

    @Override
    public void onDeleteTimestamp(int size) {
        // Emptying the list reloads the address bar; any other delete just redraws the list.
        if(size == 0){
            getTagAddressBar().reload();
        }

        timestampRecyclerView.notifyDataSetChanged();
    }

    @Override
    public void onDeleteFounds() {
        // Deleting found items always reloads the address bar and then redraws the list.
        getTagAddressBar().reload();
        timestampRecyclerView.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
