package unnamed;

/** Another name for BinaryStore in VipMenu and pieces (send goes to NetSender). */
public class Packet extends BinaryStore {
    public static void send(short type, byte[] body) { NetSender.send(type, body); }
}
