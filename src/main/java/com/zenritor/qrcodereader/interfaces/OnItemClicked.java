package com.zenritor.qrcodereader.interfaces;

/**
 * Interface for Click Listener Responsible for click events on Recycler and Category View
 * */
public interface OnItemClicked {
    /**
     * All three callbacks receive the same section and position pair.
     */
    public void onItemClicked(int section,int position);
    public void onFooterClicked(int section,int position);
    public void onHeaderClicked(int section,int position);
}
