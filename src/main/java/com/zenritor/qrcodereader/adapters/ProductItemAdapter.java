/*
 * Shows scanned products one row each and tracks a single selected row. Products are only
 * appended, through setBeans, which notifies the insert at the new last index. Binding reads
 * mSelectedPosition for the activated state and proofImageMap for the proof label. Every tap goes
 * through select, which stores the index, redraws all rows and calls the listener, so
 * setMyItemClickListener must be called before any row can be tapped. Whoever holds the adapter
 * fills proofImageMap and must rebind the row to show a new proof.
 */
package com.zenritor.qrcodereader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.ProofViewDialog;
import com.zenritor.qrcodereader.QrCodeLandingActivity;
import com.zenritor.qrcodereader.R;
import com.zenritor.qrcodereader.data.Product;
import com.zenritor.qrcodereader.interfaces.OnItemClicked;
import com.zenritor.qrcodereader.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows of the scanned products. Tapping a row selects it and reports type 0; its model control
 * reports type 1; an attached proof opens in ProofViewDialog.
 */
public class ProductItemAdapter extends RecyclerView.Adapter<ProductItemAdapter.ViewHolder> {

    /**
     * Proof documents keyed by the product's unique number.
     */
    public Map<String, QrCodeLandingActivity.ProofDocument> proofImageMap = new HashMap<>();
    /**
     * getBeans hands out this same list, so changes made through it skip the notify calls and must
     * be followed by one.
     */
    private final List<Product> mBeans = new ArrayList<>();
    private final FragmentActivity mActivity;
    private OnItemClicked mListener;
    /**
     * -1 means nothing is selected; getSelectedItem turns it, or any index past the end of the
     * list, into null.
     */
    private int mSelectedPosition = -1;

    public ProductItemAdapter(FragmentActivity activity) {
        mActivity = activity;
    }

    public void setMyItemClickListener(OnItemClicked listener) {
        mListener = listener;
    }

    public List<Product> getBeans() {
        return mBeans;
    }

    /**
     * Appends rather than replaces: with two products present, the new one lands at index 2 and
     * notifyItemInserted(2) is sent.
     */
    public void setBeans(Product product) {
        mBeans.add(product);
        notifyItemInserted(mBeans.size() - 1);
    }

    public Product getSelectedItem() {
        return mSelectedPosition >= 0 && mSelectedPosition < mBeans.size() ? mBeans.get(mSelectedPosition) : null;
    }

    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product_scan, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Product product = mBeans.get(position);
        // Only the row whose position equals the stored selection is drawn activated, so select
        // must rebind the old row as well as the new one.
        holder.itemView.setActivated(position == mSelectedPosition);
        holder.mModel.setText(product.getName());
        holder.mSerial.setText(product.getSerialNum());
        // The stored yyyy-MM-dd date is reformatted to the pattern held in the
        // register_date_format string.
        holder.mDate.setText(Utilities.convertDate(product.getPurchasedDate(), "yyyy-MM-dd",
                mActivity.getString(R.string.register_date_format)));
        // The label reflects the map only at bind time; adding a proof later leaves the row saying
        // "no proof" until it is rebound.
        holder.mProof.setText(proofImageMap.containsKey(product.getUniqueNum()) ? R.string.proof_attached : R.string.no_proof);
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    /**
     * notifyDataSetChanged rebinds every row so the previously selected one loses its activated
     * state; the listener is then told type 0.
     */
    private void select(int position) {
        mSelectedPosition = position;
        notifyDataSetChanged();
        mListener.onItemClicked(position, 0);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mModel;
        private final TextView mSerial;
        private final TextView mDate;
        private final TextView mProof;

        ViewHolder(View itemView) {
            super(itemView);
            mModel = itemView.findViewById(R.id.tv_model);
            mSerial = itemView.findViewById(R.id.tv_serial);
            mDate = itemView.findViewById(R.id.tv_date);
            mProof = itemView.findViewById(R.id.tv_proof);
            // getAdapterPosition is read at tap time, so a row that has moved reports its current
            // index.
            itemView.setOnClickListener(v -> select(getAdapterPosition()));
            mModel.setOnClickListener(v -> {
                select(getAdapterPosition());
                // The listener gets two calls in order for one tap: type 0 from select, then type
                // 1 for the same position.
                mListener.onItemClicked(getAdapterPosition(), 1);
            });
            mProof.setOnClickListener(v -> {
                // The proof is found by the tapped product's unique number; with none, the tap
                // behaves like a row tap, otherwise the dialog opens on the proof's file path
                // under the tag "proof".
                QrCodeLandingActivity.ProofDocument proof = proofImageMap.get(mBeans.get(getAdapterPosition()).getUniqueNum());
                if (proof == null) {
                    select(getAdapterPosition());
                } else {
                    ProofViewDialog.newInstance(proof.filePath).show(mActivity.getSupportFragmentManager(), "proof");
                }
            });
        }
    }
}
