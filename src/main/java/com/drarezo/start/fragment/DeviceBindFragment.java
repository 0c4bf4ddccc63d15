/*
 * A view-less fragment that finishes a successful login. attach adds it to the activity under TAG.
 * A login that arrives before the fragment is added is parked in mLoginInfo and replayed in
 * onActivityCreated. Each login first sets up MopSdk with the employee id and the device id. When
 * the login asks for a device bind, a non-cancellable dialog asks the user. Agreeing posts to the
 * bind endpoint, and rejecting logs out and shows a tips dialog. Without a bind, or once the bind
 * request returns with either outcome, the observer stores the login and finishes the activity.
 */
package com.drarezo.start.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;

import com.drarezo.base.BaseFragment;
import com.drarezo.egxt.R;
import com.drarezo.http.core.HttpClientFactory;
import com.drarezo.http.result.Result;
import com.drarezo.http.rx.McObserver;
import com.drarezo.main.activity.MainActivity;
import com.drarezo.mop.api.MopFetcher;
import com.drarezo.mop.api.MopSdk;
import com.drarezo.muc.api.MucSdk;
import com.drarezo.muc.api.callback.MucAuthListener;
import com.drarezo.muc.api.interceptor.MucRestInterceptor;
import com.drarezo.muc.api.model.LoginInfo;
import com.drarezo.start.activity.LoginActivity;
import com.drarezo.util.BuildConfigHelper;
import com.drarezo.util.DeviceUtils;
import com.branoro.ConnectApplication;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import okhttp3.OkHttpClient;

import retrofit2.http.POST;

/*请求设备绑定接口*/
public final class DeviceBindFragment extends BaseFragment implements MucAuthListener {
    /**
     * Tag the fragment is added under in attach.
     */
    public static final String TAG = DeviceBindFragment.class.getSimpleName();
    /**
     * Login that reached onLoginSuccess before the fragment was added, kept so onActivityCreated
     * can run it again.
     */
    private LoginInfo mLoginInfo;

    /**
     * commit() only schedules the transaction, so the returned fragment may not be added yet;
     * onLoginSuccess allows for this by checking isAdded.
     */
    public static DeviceBindFragment attach(FragmentActivity activity) {
        DeviceBindFragment deviceBindFragment = new DeviceBindFragment();
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(deviceBindFragment, TAG);
        transaction.commit();
        return deviceBindFragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Replays a login parked while the fragment was not yet added, now that getActivity and
        // getContext are available.
        if (mLoginInfo != null) {
            onLoginSuccess(mLoginInfo);
        }
    }

    @Override
    public void onLoginSuccess(LoginInfo loginInfo) {
        // Before the add transaction has run, the dialogs and the activity can't be reached, so
        // the login is parked and handled later.
        if (!isAdded()) {
            mLoginInfo = loginInfo;
            return;
        }
        // The fetcher is asked for values when MopSdk needs them, so it reads the current employee
        // id from MucSdk at that time.
        MopSdk.getInstance().setup(new MopFetcher() {
            @Nullable
            @Override
            public String fetchEmpId() {
                return MucSdk.empId();
            }

            @Nullable
            @Override
            public String fetchDeviceId() {
                // Reads the id through the application context, so it does not depend on this
                // fragment still being attached.
                return DeviceUtils.getAndroidID(ConnectApplication.getInstance());
            }
        });
        MopSdk.getInstance().onLogin();
        // next stores the login under the current MucSdk uid and then leaves the login activity.
        Observer observer = new Observer(getContext()) {
            @Override
            public void next(LoginInfo loginInfo) {
                MucSdk.storageLogin(loginInfo, MucSdk.uid());
                // a login screen that no one waits on goes on to the main screen itself
                if (getActivity().getCallingActivity() == null) {
                    MainActivity.intent(getActivity()).start();
                }
                getActivity().finish();
            }

            @Override
            public void onSuccess(Result result) throws Exception {
                // Calls next after the base handling, so a successful bind moves on to the stored
                // login.
                super.onSuccess(result);
                next(loginInfo);
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A failed bind request also calls next, so the login is kept either way.
                super.onFailed(throwable);
                next(loginInfo);
            }
        };
        // The login decides whether the user is asked to bind this device first.
        if (loginInfo.isDoDeviceBind()) {
            BindDialogFragment dialogFragment = new BindDialogFragment();
            dialogFragment.setCancelable(false);
            dialogFragment.setPositiveClickListener((dialogInterface, i) -> {
                dialogInterface.dismiss();
                // The bind call goes through a client that adds MucRestInterceptor to each
                // request.
                OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder().addInterceptor(new MucRestInterceptor());
                // The request runs on the io scheduler and shows loading when it is subscribed. It
                // is tied to this fragment's lifecycle, and its result comes back on the main
                // thread to the observer.
                new HttpClientFactory.Builder().url(BuildConfigHelper.Companion.mdmApi()).okHttpClientBuilder(okHttpClientBuilder).build(MdmClient.class)
                        .bind().subscribeOn(Schedulers.io()).doOnSubscribe(disposable -> showLoading())
                        .compose(bindToLifecycle())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
            });
            // Rejecting never stores the login: the login is undone. The tips dialog sends the
            // user back to LoginActivity.
            dialogFragment.setNegativeClickListener((dialog, which) -> {
                MucSdk.getInstance().logout();
                new RejectTipsFragment().show(getChildFragmentManager(), null);
            });
            // Shown through the child fragment manager, so the dialog belongs to this fragment.
            dialogFragment.show(getChildFragmentManager(), null);
        } else {
            // No bind is needed, so the login is stored and the activity left at once.
            observer.next(loginInfo);
        }
    }

    /**
     * Login failures need no handling here.
     */
    @Override
    public void onLoginFail(Throwable t) {
    }

    @Override
    public void onLogout() {

    }

    /**
     * Retrofit interface for the bind endpoint. The path is resolved against the mdmApi base url
     * given in onLoginSuccess.
     */
    public interface MdmClient {
        /**
         * 设备绑定
         */
        @POST("deviceBind/bind")
        Observable<Result> bind();
    }

    /**
     * 授权框
     */
    public static class BindDialogFragment extends DialogFragment {
        /**
         * onCreateDialog reads both listeners, so they must be set before the dialog is shown.
         * They are held only by this instance.
         */
        private DialogInterface.OnClickListener mPositiveClickListener;
        private DialogInterface.OnClickListener mNegativeClickListener;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Keeps back presses from closing the dialog, so the user must choose agree or reject.
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(R.string.p_start_bind_alert_title)
                    .setMessage(R.string.p_start_bind_alert_msg)
                    .setPositiveButton(R.string.p_start_bind_agree, mPositiveClickListener)
                    .setNegativeButton(R.string.p_start_bind_reject, mNegativeClickListener)
                    .create();
        }

        public void setPositiveClickListener(DialogInterface.OnClickListener listener) {
            mPositiveClickListener = listener;
        }

        public void setNegativeClickListener(DialogInterface.OnClickListener listener) {
            mNegativeClickListener = listener;
        }
    }

    /**
     * 拒绝授权框
     */
    public static class RejectTipsFragment extends DialogFragment {

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The user can't dismiss the tip without pressing the button that opens the login
            // screen.
            setCancelable(false);
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setTitle(android.R.string.dialog_alert_title)
                    .setMessage(R.string.p_start_bind_reject_msg)
                    .setPositiveButton(R.string.p_start_bind_reject_ensure, (dialog, which) -> {
                        // Starts LoginActivity from this dialog's context; pressing an AlertDialog
                        // button also dismisses the dialog.
                        LoginActivity.intent(getContext()).start();
                    })
                    .create();
        }
    }

    /**
     * Observer that only calls next once its subclass decides to. The base success, failure and
     * report hooks are emptied here, so the bind result is not reported.
     */
    public static abstract class Observer extends McObserver<Result> {

        public Observer(Context context) {
            super(context);
        }

        /**
         * Errors are not reported by this observer.
         */
        @Override
        public void report(Context context, Throwable e) {

        }

        @Override
        public void onSuccess(Result result) throws Exception {

        }

        @Override
        public void onFailed(Throwable throwable) {
        }

        public abstract void next(LoginInfo loginInfo);
    }
}
