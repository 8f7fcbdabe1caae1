package monopoly.data;

import java.util.ArrayList;

/**
 * Опыт, нужный для перехода с уровня (1..10) на следующий.
 */
public class ExpTable {
    private ArrayList<Integer> levels = new ArrayList<Integer>();

    public void addLevel(int exp) {
        levels.add(exp);
    }

    public int getLevel(int level) {
        return levels.get(Math.min(Math.max(level, 1), levels.size()) - 1);
    }
}
