// Stand-in server, mail, reports, customer service, chat, rewards, companion guide, daily activity and the keep-alive (BattleFlow, ChatPanel, RewardManager, CompanionTourScreen, ActiveDegreeMenu).

import java.io.DataInputStream;
import java.io.IOException;
import java.util.List;

class StandInMail implements StandInServer.Area {

    public boolean packet(StandInServer server, StandInServer.Account a, int type, DataInputStream in,
            List<StandInServer.Reply> replies) throws IOException {
        return false;
    }

    /** The keep-alive reply (4368): mode 0, nothing new for this player. */
    static byte[] keepAlive(StandInServer server, StandInServer.Account a) {
        return new StandInServer.Out().b(0).bytes();
    }
}
