/*
 * Binds each multiplayer Match in a list to a row showing the opponents' names, a colored status
 * title, a thumbnail and up to three action buttons. getView builds each row once with a
 * ViewHolder cached in its tag, then rewrites every field on each call, so a recycled row keeps
 * nothing from the item it showed before. Each button's tag holds the row position. Three shared
 * listeners read that position back, look up the Match and forward the click to the hosting
 * HomeMultiActivity.
 */
package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrolio.degrees.app.HomeMultiActivity;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.model.multi.Match;
import com.lorrolio.degrees.app.utils.MyLog;
import com.lorrolio.degrees.app.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MatchesAdapter extends ArrayAdapter<Match> {
    private int layoutResourceId;
    /**
     * This is the same list handed to the superclass. getView and the click listeners index it by
     * position, so a position stored in a button tag must still be valid for this list when the
     * button is clicked.
     */
    private List<Match> items;

    public MatchesAdapter(Context context, int layoutResourceId, List<Match> items) {
        super(context, layoutResourceId, items);
        this.layoutResourceId = layoutResourceId;
        this.items = items;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated, not on
     * every rebind.
     */
    static class ViewHolder {
        public TextView title;
        public TextView nameOpponent;
        public ImageView image;
        public ImageButton deleteIb;
        public ImageButton nudgeIb;
        public ImageButton resubmitIb;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // The cast needs an Activity context; any other Context throws ClassCastException
            // here.
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.title = (TextView) rowView.findViewById(R.id.tv_title);
            viewHolder.nameOpponent = (TextView) rowView.findViewById(R.id.tv_opponent_name);
            viewHolder.image = (ImageView) rowView.findViewById(R.id.iv_match);
            viewHolder.deleteIb = (ImageButton) rowView.findViewById(R.id.ib_delete);
            viewHolder.nudgeIb = (ImageButton) rowView.findViewById(R.id.ib_nudge);
            viewHolder.resubmitIb = (ImageButton) rowView.findViewById(R.id.ib_resubmit);
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The branches below cover every combination of pending turn, canPlay and isCompleted, so
        // the title text and color are always rewritten, even for a recycled row.
        holder.nameOpponent.setText(Utils.capitalizeStr(items.get(position).getOpponentsNames()));
        //set title & bg color
        //to submit ( red )
        if (!TextUtils.isEmpty(items.get(position).getPendingTurn())) {
            // A non-empty pending turn takes priority over every other state, even for a playable
            // or completed match. TextUtils.isEmpty treats null and empty the same, so either one
            // counts as no pending turn.
            holder.title.setText(getContext().getString(R.string.multi_match_tosubmit_title).toUpperCase());
            holder.title.setBackgroundColor(getContext().getResources().getColor(R.color.red_bg_count_match_home));
        }
        // to play ( green )
        else if (items.get(position).canPlay()) {
            holder.title.setText(getContext().getString(R.string.multi_match_toplay_title).toUpperCase());
            holder.title.setBackgroundColor(getContext().getResources().getColor(R.color.green_multi));
        }
        // to wait
        else if (!items.get(position).canPlay() && !items.get(position).isCompleted()) {
            // Reached when there is no pending turn, the match cannot be played and it is not
            // completed.
            holder.title.setText(getContext().getString(R.string.multi_match_towait_title).toUpperCase());
            holder.title.setBackgroundColor(getContext().getResources().getColor(R.color.home_start_gradient));
        }
        // to conclude ( grey if already seen, orange otherwise )
        else if (items.get(position).isCompleted()) {
            // Only a completed, unplayable match with no pending turn gets here. isAlreadySee
            // chooses between the grey "again" title and the orange first-time title.
            if (items.get(position).isAlreadySee()) {
                holder.title.setBackgroundColor(getContext().getResources().getColor(R.color.grey_multi));
                holder.title.setText(getContext().getString(R.string.multi_match_toconclude_again_title).toUpperCase());
            } else {
                holder.title.setText(getContext().getString(R.string.multi_match_toconclude_title).toUpperCase());
                holder.title.setBackgroundColor(getContext().getResources().getColor(R.color.orange_multi));
            }
        }

        // Nudge shows only while delete is off, so the two buttons never appear together.
        // INVISIBLE rather than GONE keeps their space in the layout.
        if (items.get(position).canNudge() && !items.get(position).isDeleteEnable()) {
            holder.nudgeIb.setVisibility(View.VISIBLE);
        } else {
            holder.nudgeIb.setVisibility(View.INVISIBLE);
        }

        if (items.get(position).isDeleteEnable()) {
            holder.deleteIb.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIb.setVisibility(View.INVISIBLE);
        }

        // Resubmit uses the same pending-turn test as the red to-submit title, so the two always
        // appear together.
        if (!TextUtils.isEmpty(items.get(position).getPendingTurn())) {
            holder.resubmitIb.setVisibility(View.VISIBLE);
        } else {
            holder.resubmitIb.setVisibility(View.INVISIBLE);
        }

        // The placeholder shows until the thumbnail loads. Width and height are both resized to
        // the size_match_img dimension, which gives a square image.
        Picasso.with(getContext()).
                load(items.get(position).getUrlThumb())
                .placeholder(R.drawable.ic_placeholder_area)
                .resize((int) getContext().getResources().getDimension(R.dimen.size_match_img), (int) getContext().getResources().getDimension(R.dimen.size_match_img))
                .into(holder.image);

        // Each position tag is rewritten on every bind because a recycled button may still hold
        // another row's position.
        holder.nudgeIb.setTag(position);
        holder.nudgeIb.setOnClickListener(nudgeOnClick);

        holder.deleteIb.setTag(position);
        holder.deleteIb.setOnClickListener(deleteOnClick);

        holder.resubmitIb.setTag(position);
        holder.resubmitIb.setOnClickListener(submitOnClick);

        return rowView;
    }

    /**
     * The three listeners are single instances shared by every row. Each one reads the position
     * tag set in getView and does nothing unless the context is a HomeMultiActivity.
     */
    private View.OnClickListener nudgeOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (getContext() instanceof HomeMultiActivity)
                ((HomeMultiActivity) getContext()).nudgeOnClick(items.get(position).getObjectId());

        }
    };

    /**
     * Nudge passes only the match's object id, while delete and resubmit pass the whole Match.
     */
    private View.OnClickListener deleteOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            MyLog.d("onItemClick", "deleteIb clicked - position : " + position);
            if (getContext() instanceof HomeMultiActivity)
                ((HomeMultiActivity) getContext()).deleteOnClick(items.get(position));
        }
    };

    private View.OnClickListener submitOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (getContext() instanceof HomeMultiActivity)
                ((HomeMultiActivity) getContext()).submitMatch(items.get(position));
        }
    };
}
