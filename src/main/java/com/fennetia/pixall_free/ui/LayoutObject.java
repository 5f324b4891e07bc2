/*
 * Bundles a thumb-layout type constant, a count, a height and a start index; the no-argument
 * constructor keeps the defaults of three-per-row, count 1, height 100 and start 0.
 */
package com.fennetia.pixall_free.ui;

import com.fennetia.pixall_free.util.Constant;

public class LayoutObject {
    public int num = 1;
    public int type = Constant.THUMB_LAYOUT_TYPE_THREE_PER_ROW;
    public int layout_height = 100;
    public int layout_item_start = 0;

    public LayoutObject(){}

    /**
     * Arguments come in the order type, num, height, start, which differs from the field
     * declaration order.
     */
    public LayoutObject(int type,int num,int height,int start){
        this.type = type;
        this.num = num;
        this.layout_height = height;
        this.layout_item_start = start;
    }
}
