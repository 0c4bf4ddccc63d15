package com.drarezo.start.bean;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.commonui.type.From;
import com.branoro.commonui.util.WebHelper;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.interceptor.McLanguageInterceptor;
import com.drarezo.http.result.Result;
import com.drarezo.log.MLog;
import com.drarezo.util.BuildConfigHelper;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import retrofit2.http.GET;

/**
 * The links under the login form (help, registration and the like): the login server lists them,
 * each for the left, centre or right place, and a tap opens its page.
 */
public class LoginHrefBean {
    private final Context context;
    private final LinearLayout[] places = new LinearLayout[3];

    public LoginHrefBean(Context context) {
        this.context = context;
    }

    public LoginHrefBean init(LinearLayout left, LinearLayout center, LinearLayout right) {
        places[LoginHref.LEFT] = left;
        places[LoginHref.CENTER] = center;
        places[LoginHref.RIGHT] = right;
        return this;
    }

    /**
     * Asks the login server for the links and puts them in their places; without an answer the
     * places stay empty.
     */
    public void getLoginHref() {
        new HttpClientFactory.Builder()
                .okHttpClientBuilder(new OkHttpClient.Builder().addInterceptor(new McLanguageInterceptor(context)))
                .url(BuildConfigHelper.Companion.mucApi())
                .build(Api.class)
                .loginHref()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.isSuccess() && result.getData() != null) {
                        show(result.getData());
                    }
                }, MLog::e);
    }

    private void show(List<LoginHref> hrefs) {
        for (LinearLayout place : places) {
            place.removeAllViews();
        }
        for (final LoginHref href : hrefs) {
            if (href.position < 0 || href.position >= places.length) {
                continue;
            }
            TextView link = new TextView(context);
            link.setText(href.name);
            link.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            link.setOnClickListener(v -> WebHelper.intent(v.getContext()).from(From.WEB).url(href.url).start());
            places[href.position].addView(link);
            places[href.position].setVisibility(View.VISIBLE);
        }
    }

    /**
     * A link: its place, the text shown and the page it opens.
     */
    static class LoginHref {
        static final int LEFT = 0;
        static final int CENTER = 1;
        static final int RIGHT = 2;

        int position;
        String name;
        String url;
    }

    interface Api {
        @GET("login/href")
        Observable<Result<List<LoginHref>>> loginHref();
    }
}
