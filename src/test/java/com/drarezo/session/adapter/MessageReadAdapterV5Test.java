package com.drarezo.session.adapter;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.branoro.commonui.UtilTestApplication;
import com.drarezo.egxt.R;
import com.drarezo.im.impl.SidManagerImpl;
import com.drarezo.session.ImUi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

@RunWith(RobolectricTestRunner.class)
@Config(application = UtilTestApplication.class)
public class MessageReadAdapterV5Test {

    @Rule
    public ImUi user = new ImUi();

    @Test
    public void rowsShowTheReadersAndATapGivesTheReadersAccountAndAppKey() {
        Context context = RuntimeEnvironment.getApplication();
        MessageReadAdapterV5 readers = new MessageReadAdapterV5();
        readers.setData(Arrays.asList("apptest1002", "apptest1003" + SidManagerImpl.getDifferentAppSidDelimiter() + "other"));
        List<String> tapped = new ArrayList<>();
        readers.setOnItemClick((position, reader) -> {
            tapped.addAll(reader);
            return Unit.INSTANCE;
        });
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(readers);

        ImUi.row(list, R.id.name, "apptest1002");
        ImUi.row(list, R.id.name, "apptest1003").performClick();
        assertEquals(Arrays.asList("apptest1003", "other"), tapped);
    }
}
