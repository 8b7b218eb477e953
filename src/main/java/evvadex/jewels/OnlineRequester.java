package evvadex.jewels;

/**
 * The network exchanger's thread. main starts it, and no code of the game sends anything through
 * it, so it has no work and ends at once.
 */
public class OnlineRequester extends Thread {
}
