package com.drarezo.im.api.listener;

import com.drarezo.im.api.model.IMMessage;
import com.drarezo.im.api.model.TeamInfo;

/** Hears team changes pushed by the server, on the main thread, after the local store has them. */
public interface TeamListener {
    void creatorChange(String team_id, String newCreatorId, String nativeCustomInfo);

    /** caller_id dismissed the team (callerIdentity: not sent by the server, null). */
    void dismissed(String team_id, String caller_id, String callerIdentity);

    void created(TeamInfo team);

    void infoChange(TeamInfo team);

    void p2pJoined(TeamInfo team, IMMessage message);

    /** quit_id left the team (quiter: who removed them). */
    void quit(String team_id, String quit_id, String quiter, String teamName);
}
