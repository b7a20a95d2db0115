// Stand-in server, arena, VIP and the account screen (ArenaMenu, VipMenu, AccountScreen).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInArena implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
