/*
 * Shows the rows of a solo match result: each item's thumbnail bitmap and a degrees label whose
 * background depends on the pin's degree level. Rows reuse a ViewHolder cached in the view tag.
 * They get the same staggered fade and one-time slide-in as the multiplayer result list, switched
 * to full opacity once setAnimEnd(true) is called.
 */
package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.ui.ResultItem;

import java.util.List;

/**
 * Used to display result of solo match
 */
public class ResultChallengeSoloAdapter extends ArrayAdapter<ResultItem> {

    private Context context;
    private int layoutResourceId;
    private List<ResultItem> items;

    /**
     * Read on every bind to choose between the staggered fade and plain full opacity.
     */
    private boolean animEnd = false;

    public ResultChallengeSoloAdapter(Context context, int layoutResourceId, List<ResultItem> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    static class ViewHolder {
        public ImageView thumb;
        public TextView degreesTv;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.thumb = (ImageView) rowView.findViewById(R.id.iv_result_challenge_solo);
            viewHolder.degreesTv = (TextView) rowView.findViewById(R.id.tv_degrees);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        // The bitmap is set directly from the item, with no asynchronous loading.
        holder.thumb.setImageBitmap(items.get(position).getThumb());

        if (items.get(position).getPin() != null) {
            holder.degreesTv.setText(NFDApp.getInstance().getString(R.string.common_lbl_degrees,
                    items.get(position).getPin().getDegrees()));
            // Levels 4 and 5 share the red background. Any other level matches no case and leaves
            // the background unchanged, which on a recycled row means the previous item's
            // background stays.
            switch (items.get(position).getPin().getDegreesLevel()) {
                case 1:
                    holder.degreesTv.setBackgroundResource(R.drawable.ic_resultat_bleu);
                    break;
                case 2:
                    holder.degreesTv.setBackgroundResource(R.drawable.ic_resultat_jaune);
                    break;
                case 3:
                    holder.degreesTv.setBackgroundResource(R.drawable.ic_resultat_orange);
                    break;
                case 4:
                    holder.degreesTv.setBackgroundResource(R.drawable.ic_resultat_rouge);
                    break;
                case 5:
                    holder.degreesTv.setBackgroundResource(R.drawable.ic_resultat_rouge);
                    break;
            }
        } else {
            // Without a pin the label reads 0 degrees on the level-1 background.
            holder.degreesTv.setText(NFDApp.getInstance().getString(R.string.common_lbl_degrees, 0));
            holder.degreesTv.setBackgroundResource(R.drawable.ic_resultat_bleu);
        }

        AlphaAnimation alpha;
        // Opacity steps across the last three rows. The last row stays at 1.0, the second-last
        // fades from 1.0 to 0.75, the third-last from 0.75 to 0.5, and all earlier rows stay at
        // 0.5. fillAfter holds these values after the 300 ms run.
        if (!animEnd) {
            if (position == getCount() - 3) {
                alpha = new AlphaAnimation(0.75F, 0.50F);
            } else if (position == getCount() - 2) {
                alpha = new AlphaAnimation(1.0F, 0.75F);
            } else if (position == getCount() - 1) {
                alpha = new AlphaAnimation(1.0F, 1.0F);
            } else {
                alpha = new AlphaAnimation(0.50F, 0.50F);
            }
            alpha.setDuration(300L);
        } else {
            alpha = new AlphaAnimation(1.0F, 1.0F);
            alpha.setDuration(0L);
        }
        alpha.setFillAfter(true);
        rowView.setAnimation(alpha);

        // Marking the item keeps the slide-in to one run per item across rebinds.
        if (!items.get(position).isAnimDone()) {
            rowView.startAnimation(AnimationUtils.loadAnimation(NFDApp.getInstance(), R.anim.slide_in_from_bottom_result));
            items.get(position).setAnimDone(true);
        }

        return rowView;
    }

    /**
     * Takes effect for each row when it is next bound.
     */
    public void setAnimEnd(boolean animEnd) {
        this.animEnd = animEnd;
    }
}
