package com.zenritor.qrcodereader.interfaces;

/**
 * Interface for  Click Listener Responsible for item clicks on Recycler View
 * */
public interface OnProductItemClicked {
    /**
     * Same signature as OnItemClicked.onItemClicked, so one class can implement both interfaces
     * with a single method.
     */
    public void onItemClicked(int section,int position);
}
