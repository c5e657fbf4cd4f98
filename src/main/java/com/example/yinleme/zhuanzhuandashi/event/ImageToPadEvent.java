/*
 * Immutable message with a type string and a position, both fixed in the constructor. The
 * constructor accepts any pos, so range checks are left to the receiver.
 */
package com.example.yinleme.zhuanzhuandashi.event;

/** Batch image grid change: type "add" (open the picker) or "del" (remove the image at pos). */
public class ImageToPadEvent {
    private final String type;
    private final int pos;

    public ImageToPadEvent(String type, int pos) {
        this.type = type;
        this.pos = pos;
    }

    public String getType() {
        return type;
    }

    public int getPos() {
        return pos;
    }
}
