package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.JobsArenaTest.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The arena's ranking with more lords than a page (job 6). It makes ten more lords, who would fill
 * the other classes' boards, cities and lists: it runs after the other job classes (name order).
 */
public class JobsZArenaRankingTest {
    @BeforeClass
    public static void inGame() throws Exception {
        Phone.inGame();
    }

    /** Job 6 with more lords than a page: the opponents' rows and the ranking's rows and pages by keys, the own place. */
    @Test
    public void rankingPagesThroughTheLordsAndShowsTheLordsOwnPlace() throws Exception {
        for (int i = 2; i <= 11; i++) {
            lord(i);
        }
        openArena();
        assertEquals("the first lord faces the five below", 5, ((long[]) arenaField("opponentIds")).length);
        walk("menuIndex", 7, 0, 1, 2, 3, 7);
        row("ArenaMainMenuAttList", 2);
        assertEquals("the third opponent is picked", 2, number(arenaField("selectedOpponent")));
        row("ArenaMainMenuAttList", 0);
        step(Canvas.UP);
        assertEquals("up from the first row leaves the list", 3, number(arenaField("menuIndex")));

        item(0);
        expect("the ranking opens", () -> arena() == 6 && !dialog());
        int lords = ((int[]) arenaField("topRanks")).length;
        assertTrue("more lords than a page", lords > 10);
        assertEquals("Tester", ((String[]) arenaField("topNames"))[0]);
        walk("toplistFocus", 0);
        row("ArenaToplist", 3);
        walk("toplistFocus", 4);
        Phone.key(Canvas.FIRE);
        expect("the next page lists the rest", () -> number(arenaField("topPage")) == 1
                && number(Phone.call("CityIndex", "getItemCount", "ArenaToplist")) == lords - 10);
        walk("toplistFocus", 2);
        Phone.key(Canvas.FIRE);
        expect("back to the first page", () -> number(arenaField("topPage")) == 0);
        walk("toplistFocus", 1);
        Phone.key(Canvas.FIRE);
        expect("the lord's own place shows", () -> arena() == 15 && (Boolean) Phone.call("DialogManager", "isVisible")
                && !dialog());
        rightSoftKey();
        expect("back to the ranking", () -> arena() == 6);
        walk("toplistFocus", 5);
        Phone.key(Canvas.FIRE);
        expect("its close button returns to the arena menu", () -> arena() == 0);
        closeArena();
    }
}
