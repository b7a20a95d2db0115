package unnamed;

/** Another name for AccountScreen, used by LoginScreen, AccountManager and HostPoller. */
public class AccountState extends AccountScreen {
}
