/*
 * Binds a list of CategoryModel entries to list rows. getCount reports the list size. getView
 * inflates cat_custom_layout for one position, sets the category name, and has Picasso load the
 * thumbnail into the row's image at 100 by 100 pixels with 3dp rounded corners, falling back to
 * the nopic drawable when the load fails.
 */
package com.brivalia.pslcrickett20schedule2016;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

/**
 * Each row shows a category name and its rounded thumbnail. Callers look rows up in their own
 * list by position.
 */
public class CatCustomAdapter extends BaseAdapter {
    /**
     * The caller's own list object is kept by reference, so changes the caller makes to it change
     * what the rows show; its size is the row count.
     */
    ArrayList<CategoryModel> categoryModelArrayList;
    Context context;

    public CatCustomAdapter(Context context, ArrayList<CategoryModel> categoryModelArrayList) {
        this.context = context;
        this.categoryModelArrayList = categoryModelArrayList;
    }

    @Override
    public int getCount() {
        return categoryModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public class ViewHolder {
        TextView tvCat;
        ImageView ivCat;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.cat_custom_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivCat = (ImageView) vi.findViewById(R.id.ivCat);
        viewHolder.tvCat = (TextView) vi.findViewById(R.id.tvCat);

        // position must be below getCount, or ArrayList.get throws IndexOutOfBoundsException.
        CategoryModel categoryModel = categoryModelArrayList.get(position);
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(3)
                .build();
        // Picasso loads asynchronously, so the picture usually arrives after getView has returned
        // the row with its text already set.
        Picasso.with(context)
                .load(categoryModel.getCatPic())
                .transform(transformation)
                .error(R.drawable.nopic)
                .resize(100, 100)
                .into(viewHolder.ivCat);
        viewHolder.tvCat.setText(categoryModel.getCatName());

        return vi;
    }
}
