/*
 * Feeds a RecyclerView from a list of FileInForListBean that the caller owns. The adapter reads
 * the list but never changes it. Adds and deletes go out as EventBus events that carry the adapter
 * position, and the receiver must edit the list and notify the adapter. Rows are recycled, so each
 * bind resets every view's visibility, text, bitmap and listeners; skipping one would carry state
 * over from an earlier row. A tap on an image row goes to the optional OnItemClickListener.
 */
package com.example.yinleme.zhuanzhuandashi.adapter;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.yinleme.zhuanzhuandashi.R;
import com.example.yinleme.zhuanzhuandashi.bean.FileInForListBean;
import com.example.yinleme.zhuanzhuandashi.event.ImageToPadEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * The batch image grid. Every row shows one image with its size after scaling and a delete
 * button; the last row (empty path) is the "add" tile. Each row's RelativeLayout carries its bean
 * as tag; a long press starts a drag whose local state is that RelativeLayout, hidden while the
 * drag lasts (the drop target removes the tagged bean and shows the row again).
 * Add and delete are posted as ImageToPadEvent("add"/"del", position).
 */
public class ImageToPdfAdapter1 extends RecyclerView.Adapter<ImageToPdfAdapter1.Holder> {

    public interface OnItemClickListener {
        void onItemClick(FileInForListBean bean);
    }

    private final Context context;
    private final List<FileInForListBean> data;
    /**
     * This may be null; taps on image rows are then ignored.
     */
    private OnItemClickListener itemClickListener;

    public ImageToPdfAdapter1(Context context, List<FileInForListBean> data) {
        this.context = context;
        this.data = data;
    }

    public void setItemClickListener(OnItemClickListener l) {
        itemClickListener = l;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final RelativeLayout layout;
        final ImageView image;
        final TextView size;
        final TextView del;
        final TextView add;

        Holder(View v) {
            super(v);
            layout = v.findViewById(R.id.item_image_to_pdf_layout);
            image = v.findViewById(R.id.item_image_to_pdf_image);
            size = v.findViewById(R.id.item_image_to_pdf_size);
            del = v.findViewById(R.id.item_image_to_pdf_del);
            add = v.findViewById(R.id.item_image_to_pdf_add);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params, with attachToRoot set to
        // false, because the RecyclerView attaches the row itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_image_to_pdf, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        final FileInForListBean bean = data.get(position);
        // The tag is refreshed on each bind, so a drop target that reads it gets the bean now
        // shown in the row.
        holder.layout.setTag(bean);
        // A drag hides its row. Setting VISIBLE here undoes that for a view that is rebound before
        // the drop target shows it again.
        holder.layout.setVisibility(View.VISIBLE);
        // A null or empty path marks the add tile. Every other bean is drawn as an image row.
        boolean isAdd = bean.getPath() == null || bean.getPath().isEmpty();
        holder.add.setVisibility(isAdd ? View.VISIBLE : View.GONE);
        holder.image.setVisibility(isAdd ? View.INVISIBLE : View.VISIBLE);
        holder.del.setVisibility(isAdd ? View.GONE : View.VISIBLE);
        // The label comes from the bean's scaled width and height; for example, 800 and 600 give
        // "800x600".
        holder.size.setText(isAdd ? "" : bean.getAfterWidth() + "x" + bean.getAfterHeight());
        holder.image.setImageBitmap(isAdd ? null : bean.getBitmap());

        if (isAdd) {
            // The add tile must not start a drag, so any long-click listener left over from an
            // earlier image row is cleared.
            holder.layout.setOnLongClickListener(null);
            holder.layout.setLongClickable(false);
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, because rows can move
                    // after binding.
                    EventBus.getDefault().post(new ImageToPadEvent("add", holder.getAdapterPosition()));
                }
            });
            return;
        }
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(bean);
                }
            }
        });
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, since earlier deletes shift positions. It is NO_POSITION
                // while the row is being removed, and then nothing is posted.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    EventBus.getDefault().post(new ImageToPadEvent("del", pos));
                }
            }
        });
        holder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                View.DragShadowBuilder shadow = new View.DragShadowBuilder(holder.layout);
                // The clip carries the image path as plain text, and the local state passed below
                // carries the row layout.
                ClipData clip = ClipData.newPlainText("image", String.valueOf(bean.getPath()));
                boolean started;
                if (Build.VERSION.SDK_INT >= 24) {
                    // startDragAndDrop exists from API 24. Older versions call startDrag with the
                    // same clip, shadow, local state and flags.
                    started = holder.layout.startDragAndDrop(clip, shadow, holder.layout, 0);
                } else {
                    started = holder.layout.startDrag(clip, shadow, holder.layout, 0);
                }
                // The row is hidden only if the drag really started; otherwise it would vanish
                // with nothing to show it again.
                if (started) {
                    holder.layout.setVisibility(View.INVISIBLE);
                }
                // Returning true consumes the long press even when the drag did not start, so no
                // click follows it.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }
}
