package com.drarezo.app;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.branoro.events.RefreshModuleTaskCountEvent;
import com.branoro.map.sdk.event.MdEvent;
import com.branoro.map.sdk.event.RefreshModuleFailEvent;
import com.branoro.map.sdk.event.RefreshModuleProgressEvent;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.type.AppSortMode;
import com.drarezo.egxt.R;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The modules a workplace or app-store list shows, one row each: the module's name, its count of
 * pending tasks, and what its download or install is doing. The screens feed it their module
 * events.
 */
public class ModuleRows extends ArrayAdapter<ModuleInfo> {
    private final Map<String, String> status = new HashMap<>();
    private final Map<String, Integer> taskCounts = new HashMap<>();

    public ModuleRows(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    public void onProgress(RefreshModuleProgressEvent event) {
        String id = row(event.getModule());
        if (event.getProgress() >= 0) {
            status.put(id, event.getProgress() + "%");
        } else if (event.getState() == 2) {
            status.put(id, getContext().getString(R.string.index_module_installing));
        } else {
            status.remove(id);
        }
        notifyDataSetChanged();
    }

    public void onFail(RefreshModuleFailEvent event) {
        status.put(row(event.getModule()), getContext().getString(R.string.index_module_failed));
        notifyDataSetChanged();
    }

    public void onTaskCount(RefreshModuleTaskCountEvent event) {
        taskCounts.put(event.getIdentifier(), event.getCount());
        notifyDataSetChanged();
    }

    /** Interrupted downloads no longer show a percentage. */
    public void onInterrupted() {
        for (Iterator<String> it = status.values().iterator(); it.hasNext(); ) {
            if (it.next().endsWith("%")) it.remove();
        }
        notifyDataSetChanged();
    }

    /** Modules taken off the favourites leave the list; a failed removal leaves it as it was. */
    public void onDelete(MdEvent.ModuleDeleteEvent event) {
        if (!event.isSuccess() || event.getModules() == null) return;
        for (ModuleInfo module : event.getModules()) {
            int at = find(module.getIdentifier());
            if (at >= 0) remove(getItem(at));
        }
    }

    /** By name, within each category first when the mode says so. */
    public void sortBy(final AppSortMode mode) {
        sort(new Comparator<ModuleInfo>() {
            @Override
            public int compare(ModuleInfo a, ModuleInfo b) {
                int byCategory = mode == AppSortMode.CATEGORY_YES
                        ? String.valueOf(a.getCategoryName()).compareTo(String.valueOf(b.getCategoryName())) : 0;
                return byCategory != 0 ? byCategory : String.valueOf(a.getName()).compareTo(String.valueOf(b.getName()));
            }
        });
    }

    /** The position of the module with this identifier, or -1. */
    public int find(String identifier) {
        for (int i = 0; i < getCount(); i++) {
            if (identifier.equals(getItem(i).getIdentifier())) return i;
        }
        return -1;
    }

    public String text(int position) {
        ModuleInfo module = getItem(position);
        StringBuilder text = new StringBuilder(String.valueOf(module.getName()));
        Integer tasks = taskCounts.get(module.getIdentifier());
        if (tasks != null && tasks > 0) text.append(" (").append(tasks).append(')');
        String s = status.get(module.getIdentifier());
        if (s != null) text.append("  ").append(s);
        return text.toString();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(text(position));
        return view;
    }

    /** The module's row, added when the list has none; returns its identifier. */
    private String row(ModuleInfo module) {
        int at = find(module.getIdentifier());
        if (at < 0) {
            add(module);
        } else if (getItem(at) != module) {
            remove(getItem(at));
            insert(module, at);
        }
        return module.getIdentifier();
    }
}
