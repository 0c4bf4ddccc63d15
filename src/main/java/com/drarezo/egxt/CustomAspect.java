/*
 * AspectJ advice that changes three host classes: it replaces LoginActivity.getLoginFragment so it
 * builds this module's LoginFragment, makes MainActivity.mainClass return MainWebActivity, and
 * hides the language row after SettingActivity.afterViews. The two around advices never call
 * proceed, so the intercepted method bodies are skipped.
 */
package com.drarezo.egxt;

import android.support.v4.app.Fragment;
import android.view.View;

import com.drarezo.egxt.fragment.LoginFragment;
import com.drarezo.main.activity.MainWebActivity;
import com.drarezo.me.activity.SettingActivity;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.After;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class CustomAspect {

    @Around("execution(* com.drarezo.start.activity.LoginActivity.getLoginFragment(..))")
    public Fragment getLoginFragment(ProceedingJoinPoint joinPoint) {
        // The first two intercepted arguments are cast to String and used as the prefilled
        // username and password; null is passed through.
        return LoginFragment.newInstance((String) joinPoint.getArgs()[0], (String) joinPoint.getArgs()[1]);
    }

    @Around("execution(* com.drarezo.main.activity.MainActivity.mainClass(..))")
    public Class mainClass(ProceedingJoinPoint joinPoint) {
        return MainWebActivity.class;
    }

    @After("execution(* com.drarezo.me.activity.SettingActivity.afterViews(..))")
    public void afterViewsSetting(JoinPoint joinPoint) {
        SettingActivity settingActivity = (SettingActivity) joinPoint.getTarget();
        // Runs after afterViews, so the view with id language already exists.
        settingActivity.findViewById(R.id.language).setVisibility(View.GONE);
    }
}
