/*
 * Go-between that passes id changes from the bar to the model and, for a separator tap, loads the
 * children and shows them in the bar's list dialog.
 */
package com.valvirel.watasiha.timestamp.ui;

import com.valvirel.watasiha.timestamp.Tag;

import java.util.List;

public class TagAddressBarController {

    private TagAddressBarModel model;
    private TagAddressBar tagAddressBar;

    public TagAddressBarController(TagAddressBarModel model, TagAddressBar tagAddressBar) {
        this.model = model;
        this.tagAddressBar = tagAddressBar;
    }

    void setCurrentId(int id){
        model.setCurrentId(id);
    }

    void showChildrenSelector(int id){
        List<Tag> children = model.selectChildren(id);
        // The children list is captured, so the tapped row's position picks the tag whose id
        // becomes current.
        tagAddressBar.showListDialog(children, (parent, itemView, position, id1) -> setCurrentId(children.get(position).getId()));
    }
}
