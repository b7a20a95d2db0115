// Stand-in server, lords' profiles, friends, legions and the social modules (FiefService, Session, SceneHelper, SceneReset, CityPanel, ArmyScreen).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInSocial implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }
}
