// Stand-in server, role and mansion, online service, ranking, guide, notices and tasks (EffectReset, BattleScreen, CampScreen, GuideScreen).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInRole implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
