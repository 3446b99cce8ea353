package com.valvirel.watasiha.timestamp.widget;

import com.valvirel.watasiha.timestamp.MainModel;
import com.valvirel.watasiha.timestamp.Tag;
import com.valvirel.watasiha.timestamp.ui.TagAddressBar;
import com.valvirel.watasiha.timestamp.ui.home.HomeFragment;

/**
 * The tag grid of the widget configuration screen. A tap on a tag links the widget to it instead
 * of recording.
 */
public class WidgetConfigFragment extends HomeFragment {

    @Override
    public boolean isShowClockIcon() {
        return false;
    }

    @Override
    protected void setFragmentMenu() {
    }

    @Override
    protected TagAddressBar getTagAddressBar() {
        return getWidgetConfigActivity().getTagAddressBar();
    }

    @Override
    protected MainModel getMainModel() {
        return getWidgetConfigActivity().getMainModel();
    }

    @Override
    public void onRecordingButtonClick(Tag tag) {
        getWidgetConfigActivity().onRecordingButtonClick(tag.getId());
    }

    private WidgetConfigActivity getWidgetConfigActivity() {
        return (WidgetConfigActivity) getActivity();
    }
}
