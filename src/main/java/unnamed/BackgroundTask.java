/*
 * Runs one numbered job on a new thread: start records the job code and sets running, and run
 * executes that job and clears running only when it returns normally.
 */
package unnamed;

public final class BackgroundTask implements Runnable {

    public BackgroundTask(GameScreen game_) {
        game = game_;
    }

    /**
     * command and running are static, so every BackgroundTask shares them and a second start
     * overwrites the first one's code.
     */
    public final void    start(int taskCode)
    {
        command = taskCode;
        running = true;
        new Thread(this).start();
    }

    private void execute(int taskCode)
        throws Exception
    {
        switch (taskCode)
        {
        case 3:
        default:
            break;

        // Code 4 loads the game images and their hover versions, collecting garbage before and
        // after; code 3 and unknown codes do nothing.
        case 4:
            System.gc();
            game.loadGameImages();
            game.loadGameHoverImages();
            System.gc();
            System.gc();
            break;
        }
    }

    public final void    run()
    {
        try
        {
            execute(command);
            running = false;
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public GameScreen    game;
    public static boolean running;
    public static int command;
}
