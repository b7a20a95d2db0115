// Stand-in server, generals, their items, equipment, training and prisoners (GeneralPanel).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInGenerals implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
