// Stand-in server, countries, the world map and other cities (AlertScreen, PanelReset, FiefNotifier).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInWorld implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
