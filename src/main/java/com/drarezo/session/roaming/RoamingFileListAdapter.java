/*
 * Holds file messages for a sticky-header RecyclerView. getHeaderId groups positions by the yyyyMM
 * of their timestamp, and each header shows that month as yyyy-MM in the default locale. A row
 * shows the file name with every match of the keyword in blue, then the size, the message's
 * getFName() value and the time. Taps on the content or on the delete button go to the
 * OnItemClickListener. Every created holder is kept in a weak set so closeAllItems() can scroll
 * each live row back shut, and setEnableSwipe decides whether a row's scroll view takes touches.
 */
package com.drarezo.session.roaming;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import com.branoro.utils.FileUtil;
import com.drarezo.egxt.R;
import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.utils.ImMessageFileHelper;
import com.drarezo.im.model.IMElementFile;
import com.drarezo.util.FileUtils;
import com.drarezo.util.TimeUtil;
import com.drarezo.widget.SwipeOptionLayout;
import com.drarezo.widget.sticky.StickyRecyclerHeadersAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * File messages under a header per month, their names with the searched keyword marked; with
 * swiping on, a row swipes open to its delete button.
 */
public class RoamingFileListAdapter extends RecyclerView.Adapter<RoamingFileListAdapter.ItemViewHolder>
        implements StickyRecyclerHeadersAdapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(ItemViewHolder holder, IMMessage item);

        void onItemDelete(ItemViewHolder holder, IMMessage item);
    }

    private final List<IMMessage> data = new ArrayList<>();
    /**
     * The set is backed by a WeakHashMap, so holders that the RecyclerView drops leave the set on
     * their own and nothing ever has to remove them.
     */
    private final Set<ItemViewHolder> holders = Collections.newSetFromMap(new WeakHashMap<>());
    private String keyword;
    private boolean enableSwipe;
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setEnableSwipe(boolean enableSwipe) {
        this.enableSwipe = enableSwipe;
        notifyDataSetChanged();
    }

    public void setData(List<IMMessage> list) {
        setData(list, null);
    }

    /**
     * Replaces both the list and the keyword. setData(list) passes null, which turns highlighting
     * off.
     */
    public void setData(List<IMMessage> list, String keyword) {
        this.keyword = keyword;
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public void addAll(List<IMMessage> list) {
        data.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * indexOf relies on IMMessage.equals, and only the first match is removed. A message that is
     * not in the list changes nothing.
     */
    public void remove(IMMessage message) {
        int position = data.indexOf(message);
        if (position >= 0) {
            data.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void closeAllItems() {
        for (ItemViewHolder holder : holders) {
            holder.swipe.scrollTo(0, 0);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /** The month the file was sent in, as yyyyMM. */
    @Override
    public long getHeaderId(int position) {
        // The month is turned into a number, so a timestamp in month 5 of year Y gives Y*100 + 5,
        // and rows of the same month share an id. Locale.ROOT keeps the digits ASCII so that
        // parseLong can read them. The format uses the default time zone.
        return Long.parseLong(new SimpleDateFormat("yyyyMM", Locale.ROOT).format(new Date(data.get(position).getMillisTimestamp())));
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_file_header, parent, false)) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(new SimpleDateFormat("yyyy-MM", Locale.getDefault()).format(new Date(data.get(position).getMillisTimestamp())));
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ItemViewHolder holder = new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.p_session_roaming_file_item, parent, false));
        // The content is set to the parent's measured width, so it fills the visible row and
        // anything after it inside the HorizontalScrollView stays off screen until scrolled.
        holder.itemView.findViewById(R.id.content).getLayoutParams().width = parent.getMeasuredWidth();
        // Recorded so that closeAllItems() can reach this holder later.
        holders.add(holder);
        return holder;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        IMMessage message = data.get(position);
        IMElementFile file = ImMessageFileHelper.elementFile(message);
        SpannableString name = new SpannableString(file.fName == null ? "" : file.fName);
        // Highlights every match, and the search resumes at i + 1 so overlapping matches count:
        // keyword "aa" in "aaa" marks 0 to 2 and 1 to 3. A null or empty keyword starts i at -1
        // and skips the loop. Matching is case-sensitive.
        for (int i = TextUtils.isEmpty(keyword) ? -1 : name.toString().indexOf(keyword); i >= 0; i = name.toString().indexOf(keyword, i + 1)) {
            name.setSpan(new ForegroundColorSpan(Color.BLUE), i, i + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        holder.name.setText(name);
        holder.info.setText(FileUtils.byte2FitMemorySize(file.fSize) + "  " + message.getFName() + "  "
                + TimeUtil.transformMessageTimeFor12(holder.itemView.getContext(), message.getMillisTimestamp()));
        holder.icon.setImageResource(FileUtil.getFileIcon(FileUtils.getFileExtension(file.fName)));
        // Holders are reused, so the delete button's text and selection and the scroll position
        // are reset on every bind. Otherwise a swiped or selected state would carry over to
        // another message.
        holder.deleteBtn.setText(R.string.p_session_delete);
        holder.deleteBtn.setSelected(false);
        holder.swipe.scrollTo(0, 0);
        // Returning true consumes the touch, which keeps the scroll view from moving while swiping
        // is off. enableSwipe is read at touch time, so bound rows follow setEnableSwipe at once.
        holder.swipe.setOnTouchListener((v, event) -> !enableSwipe);
        // The listener is read when the click happens, so one set after binding still gets it.
        // With no listener, clicks do nothing.
        holder.itemView.findViewById(R.id.content).setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(holder, message);
            }
        });
        holder.deleteBtn.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemDelete(holder, message);
            }
        });
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        final HorizontalScrollView swipe;
        final ImageView icon;
        final TextView name;
        final TextView info;
        final TextView deleteBtn;
        final SwipeOptionLayout optionLayout;

        ItemViewHolder(View itemView) {
            super(itemView);
            // The inflated root view itself is the HorizontalScrollView that swipes, and
            // closeAllItems() and onBindViewHolder scroll it back to 0.
            swipe = (HorizontalScrollView) itemView;
            icon = itemView.findViewById(R.id.icon);
            name = itemView.findViewById(R.id.name);
            info = itemView.findViewById(R.id.info);
            deleteBtn = itemView.findViewById(R.id.action_delete);
            optionLayout = itemView.findViewById(R.id.option);
        }

        public TextView getDeleteBtn() {
            return deleteBtn;
        }

        public SwipeOptionLayout getOptionLayout() {
            return optionLayout;
        }
    }
}
