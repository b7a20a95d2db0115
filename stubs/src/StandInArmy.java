// Stand-in server, troops, marches, army situation and battles (BattleReset, WarScreen, BattleManager, Battle).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInArmy implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
