/*
 * Shows the rows of a multiplayer match result: each item gets a thumbnail, a win or lose icon, a
 * zone title, a fade and a one-time slide-in. The constructor computes a single thumbnail size,
 * shrunk to fit narrow screens, and builds a scaled placeholder bitmap. getView reuses that bitmap
 * as Picasso's placeholder and the same size as its resize target. Rows use a ViewHolder cached in
 * the view tag. The animEnd flag, set through setAnimEnd, switches rows from the staggered fade to
 * plain full opacity when they are next bound.
 */
package com.lorrolio.degrees.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorrolio.degrees.app.NFDApp;
import com.lorrolio.degrees.app.R;
import com.lorrolio.degrees.app.customview.TitleZoneSvgView;
import com.lorrolio.degrees.app.model.GameManager;
import com.lorrolio.degrees.app.model.ui.ResultMultiItem;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Used to display result of multi match
 */
public class ResultChallengeMultiAdapter extends ArrayAdapter<ResultMultiItem> {

    private Context context;
    private int layoutResourceId;
    private List<ResultMultiItem> items;

    /**
     * False while the result is still animating; read on every getView call.
     */
    private boolean animEnd = false;

    /**
     * Target size in pixels for both thumbnails and placeholder; it starts as the placeholder's
     * intrinsic size.
     */
    private int heightDrawable;
    private int widthDrawable;
    private Drawable drawablePlaceholder;

    public ResultChallengeMultiAdapter(Context context, int layoutResourceId, List<ResultMultiItem> items) {
        super(context, layoutResourceId, items);
        this.context = context;
        this.layoutResourceId = layoutResourceId;
        this.items = items;

        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_placeholder_area_result);
        // save dimen of original image
        heightDrawable = drawable.getIntrinsicHeight();
        widthDrawable = drawable.getIntrinsicWidth();

        // Only an Activity gives access to the display metrics here. With any other Context the
        // intrinsic size is kept.
        if (context instanceof Activity) {
            // if screen smaller than original image, image resize just ratio-like
            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int widthScreen = displaymetrics.widthPixels;
            int heightScreen = displaymetrics.heightPixels;
            // Shrink only when the screen is narrower than the image. Example: screen 720, image
            // 800x600, padding_4 = 8 px gives paddingImg 32, newWidth 688, ratio 688/800 = 0.86,
            // height 516.
            if (widthScreen < widthDrawable) {
                int paddingImg = (int) context.getResources().getDimension(R.dimen.padding_4) * 4;
                int newWidth = widthScreen - paddingImg;
                float ratioImg = ((float) newWidth / widthDrawable);
                heightDrawable = (int) (heightDrawable * ratioImg);
                widthDrawable = newWidth;
            }
        }

        // init drawable for picasso
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The cast assumes the placeholder resource is a bitmap. Scaling it to the computed size
        // makes the placeholder take the same space as the resized loaded image.
        drawablePlaceholder = new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, widthDrawable, heightDrawable, true));
    }

    static class ViewHolder {
        public ImageView thumb;
        public RelativeLayout bgRl;
        public TitleZoneSvgView targetZoneNameTextView;
        public ImageView icCorrection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            rowView = inflater.inflate(layoutResourceId, null);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.bgRl = (RelativeLayout) rowView.findViewById(R.id.bgRl);
            viewHolder.icCorrection = (ImageView) rowView.findViewById(R.id.ic_correction);
            viewHolder.thumb = (ImageView) rowView.findViewById(R.id.iv_result_challenge_multi);
            viewHolder.targetZoneNameTextView = (TitleZoneSvgView) rowView.findViewById(R.id.targetZoneNameTextView);
            // Set once at inflation, because every row of this adapter shows a multi-mode title.
            viewHolder.targetZoneNameTextView.setmGameMode(GameManager.GameMode.MODE_MULTI);
            rowView.setTag(viewHolder);
        }

        Log.d("URL_IMG", items.get(position).getImageUrl());
        ViewHolder holder = (ViewHolder) rowView.getTag();

        // A loss takes priority. Among wins, the icon depends on whether player 1's pin hit
        // exactly GameManager.TARGET_TEMPERATURE. A null pin falls back to the plain win icon.
        if (items.get(position).haveLose()) {
            holder.icCorrection.setImageResource(R.drawable.ic_loose_multi);
        } else if (items.get(position).getPinPlayer1() != null
                && items.get(position).getPinPlayer1().getDegrees() == GameManager.TARGET_TEMPERATURE) {
            holder.icCorrection.setImageResource(R.drawable.ic_win_multi_94);
        } else {
            holder.icCorrection.setImageResource(R.drawable.ic_win_multi);
        }

        // The placeholder and the loaded image share the size computed in the constructor.
        Picasso.with(getContext()).
                load(items.get(position).getImageUrl())
                .placeholder(drawablePlaceholder)
                .resize(widthDrawable, heightDrawable)
                .into(holder.thumb);

        holder.targetZoneNameTextView.setText(items.get(position).getZoneName());
        holder.targetZoneNameTextView.setLevelsParam(items.get(position).getPosition(), 0);

        AlphaAnimation alpha;
        // During the result animation the last three rows step down in opacity and all earlier
        // rows sit at half. With 5 items, rows 0 and 1 stay at 0.5, row 2 fades from 0.75 to 0.5,
        // row 3 fades from 1.0 to 0.75 and row 4 stays at 1.0. With fewer than three items only
        // the matching tail cases occur.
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
            // Once animEnd is set, every row shows at full opacity with no visible transition.
            alpha = new AlphaAnimation(1.0F, 1.0F);
            alpha.setDuration(0L);
        }
        // fillAfter keeps the end opacity after the 300 ms run instead of snapping back.
        alpha.setFillAfter(true);
        rowView.setAnimation(alpha);

        // The flag lives on the item, so the slide-in plays once per item however often its row is
        // rebound or recycled. For that bind, startAnimation replaces the alpha animation set just
        // above.
        if (!items.get(position).isAnimDone()) {
            rowView.startAnimation(AnimationUtils.loadAnimation(NFDApp.getInstance(), R.anim.slide_in_from_bottom_result));
            items.get(position).setAnimDone(true);
        }

        return rowView;
    }

    /**
     * Affects each row only when getView binds it again.
     */
    public void setAnimEnd(boolean animEnd) {
        this.animEnd = animEnd;
    }
}
