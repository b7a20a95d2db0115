// Stand-in server, fief management, buildings, items, mall and item shop (CityBuildMenu, MallScreen).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInCity implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
