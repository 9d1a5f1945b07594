/*
 * Shows the registered products and turns taps on each row's controls into action codes. The owner
 * replaces or edits the public mProductList and must notify the adapter itself. Binding sets the
 * model and serial text and loads the product image by URL. Each clickable control is wired
 * through report to the one listener given at construction, which gets the row's position and the
 * code. Taps elsewhere on a row report nothing.
 */
package com.zenritor.qrcodereader.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenritor.qrcodereader.R;
import com.zenritor.qrcodereader.data.ProductResponse;
import com.zenritor.qrcodereader.interfaces.OnProductItemClicked;
import com.zenritor.qrcodereader.utils.GlideManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the registered products. Each control reports its action code: 0 model page, 3 stock,
 * 4 warranty mail, 5 delete, 6 proof.
 */
public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {

    /**
     * Public and written by the owner; nothing here notifies on change.
     */
    public List<ProductResponse> mProductList = new ArrayList<>();
    private final OnProductItemClicked mListener;

    public ProductListAdapter(OnProductItemClicked listener) {
        mListener = listener;
    }

    /**
     * Null for a position that is no longer in the list.
     */
    public ProductResponse getItem(int position) {
        return position >= 0 && position < mProductList.size() ? mProductList.get(position) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ProductResponse product = mProductList.get(position);
        holder.mModel.setText(product.getModelNo());
        holder.mSerial.setText(product.getSerialNo());
        // The image is loaded on each bind, so a recycled row gets the URL of the product it now
        // shows.
        GlideManager.getInstance().loadImageToUrl(holder.itemView.getContext(), product.getImageUrl(), holder.mImage);
    }

    @Override
    public int getItemCount() {
        return mProductList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView mModel;
        private final TextView mSerial;
        private final ImageView mImage;

        ViewHolder(View itemView) {
            super(itemView);
            mModel = itemView.findViewById(R.id.tv_model);
            mSerial = itemView.findViewById(R.id.tv_serial);
            mImage = itemView.findViewById(R.id.iv_product);
            // The model text is both shown and tappable, reporting code 0.
            report(mModel, 0);
            report(itemView.findViewById(R.id.tv_stock), 3);
            report(itemView.findViewById(R.id.tv_warranty_mail), 4);
            report(itemView.findViewById(R.id.tv_delete), 5);
            report(itemView.findViewById(R.id.tv_proof), 6);
        }

        /**
         * The position is read when the control is tapped, not when bound; a position that has
         * since left the list can be checked with getItem, which returns null for it.
         */
        private void report(View control, int action) {
            control.setOnClickListener(v -> mListener.onItemClicked(getAdapterPosition(), action));
        }
    }
}
