package unnamed;

/** Another name for EffectReset, used by GameStateMachine for state 42. */
public class Screen42 extends EffectReset {
}
