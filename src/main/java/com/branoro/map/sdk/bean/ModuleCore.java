/*
 * Declares the app store's module manager. Its calls come in three kinds: void operations,
 * Observables of server Results (auto login, module detail and favourite reordering), and
 * synchronous queries of the local store. Two of those queries, keyword search and categories,
 * throw SQLException to the caller.
 */
package com.branoro.map.sdk.bean;

import com.drarezo.http.result.Result;
import com.branoro.map.sdk.model.CategoryInfo;
import com.branoro.map.sdk.model.ModuleHistoryInfo;
import com.branoro.map.sdk.model.ModuleInfo;
import com.branoro.map.sdk.rest.result.PwdLogin;

import io.reactivex.Observable;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

/**
 * The app store's modules: the catalogue from the MAM server and its local store, downloading,
 * installing and removing modules, the user's favourites, and the app-store login.
 */
public interface ModuleCore {
    /**
     * ModuleBean calls this once, right after it constructs the shared instance.
     */
    void init();

    void release();

    void pwdLogin(String username, String originalPwd);

    Observable<Result<PwdLogin>> getAutoLoginObservable();

    void getUserInfo(String userInfoStr, List<String> roles);

    boolean hasLongTimeTask();

    void getWidgets();

    /**
     * The callback is an AfterGetWidgets, whose contract is to run when the refresh has ended,
     * whether or not it succeeded.
     */
    void getWidgets(AfterGetWidgets callback, boolean autoUpdate);

    void getWidgetsWithoutToken();

    void getWidgetsWithoutToken(AfterGetWidgets callback, boolean autoUpdate);

    Observable<Result<ModuleInfo>> getWidgetDetail(String identifier);

    boolean isDownloadedPackExists(ModuleInfo module);

    void update(ModuleInfo module);

    void addFavorite(ModuleInfo module);

    void addFavorite(Collection<ModuleInfo> modules, boolean needDownload);

    void removeFavorite(ModuleInfo module);

    void removeFavorite(List<ModuleInfo> modules);

    void removeFavorite(Collection<ModuleInfo> modules, boolean needUnInstall);

    /**
     * Takes both the previous and the new order of the favourites and reports the outcome as a
     * server Result.
     */
    Observable<Result> updateFavorite(List<ModuleInfo> oldOrderModules, List<ModuleInfo> newOrderModules);

    void install(ModuleInfo module);

    void fixState();

    boolean isExists(ModuleInfo module);

    void updateSort(String[] identifiers);

    ModuleInfo getModuleByIdentifier(String identifier);

    void unzipApp();

    List<ModuleHistoryInfo> queryModuleHistory(int limit);

    /**
     * Searches by keyword within the two timestamps given; a store failure reaches the caller as
     * SQLException.
     */
    List<ModuleInfo> queryModuleByKeyword(String keyword, long lastTimestamp, long nextTimestamp) throws SQLException;

    List<CategoryInfo> category() throws SQLException;
}
