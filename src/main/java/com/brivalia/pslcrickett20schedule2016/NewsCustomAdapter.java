/*
 * Binds a list of NewsModel items to rows that show a rounded thumbnail and a title. getCount
 * follows the list passed in. getView inflates a row for each call and fills it from the item at
 * that position. addArrayList appends to that same list and refreshes the bound view.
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

public class NewsCustomAdapter extends BaseAdapter {
    /**
     * Held by reference. FavPostFragment passes the list its click handler indexes, so rows and
     * lookups stay aligned.
     */
    ArrayList<NewsModel> newsModelArrayList;
    Context context;

    public NewsCustomAdapter(Context context, ArrayList<NewsModel> newsModelArrayList) {
        this.context = context;
        this.newsModelArrayList = newsModelArrayList;
    }

    @Override
    public int getCount() {
        return newsModelArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns 0 for every position. FavPostFragment reads items from its own list by position
        // instead.
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
    public class ViewHolder {
        TextView tvNews;
        ImageView ivNews;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so each call inflates a fresh row.
        View vi = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_custom_layout, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.ivNews = (ImageView) vi.findViewById(R.id.ivNews);
        viewHolder.tvNews = (TextView) vi.findViewById(R.id.tvNews);

        NewsModel newsModel = newsModelArrayList.get(position);
        Transformation transformation = new RoundedTransformationBuilder()
                .cornerRadiusDp(3)
                .build();
        // Picasso resizes the image to 100 by 100 with 3dp corners. It falls back to
        // R.drawable.nopic when the load fails.
        Picasso.with(context)
                .load(newsModel.getNewsPic())
                .transform(transformation)
                .error(R.drawable.nopic)
                .resize(100, 100)
                .into(viewHolder.ivNews);
        viewHolder.tvNews.setText(newsModel.getNewsTitle());

        return vi;
    }
    /**
     * Appends to the list given at construction, so the caller's list grows as well, and then
     * redraws the rows.
     */
    public void addArrayList(ArrayList<NewsModel> newsModels) {
        newsModelArrayList.addAll(newsModels);
        notifyDataSetChanged();
    }
}
