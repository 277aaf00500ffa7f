/*
 * Shows a list of strings in a RecyclerView, one row per string. Each row is inflated from
 * detail_image_item, and the inflated root itself serves as the TextView. A null list yields zero
 * rows.
 */
package com.drararia.push.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drararia.push.R;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

    List<String> comments;

    public CommentListAdapter(List<String> list) {
        comments = list;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.detail_image_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    public void bindItem(CommentViewHolder holder, int position) {
        holder.textView.setText(comments.get(position));
    }


    public void onBindViewHolder(CommentViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public int getItemCount() {
        return comments == null ? 0 : comments.size();
    }

    /**
     * This is a non-static inner class, so each holder keeps a reference to its enclosing adapter.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            // The root view is cast directly, so a layout whose root is not a TextView throws
            // ClassCastException here.
            textView = (TextView) itemView;
        }
    }
}
