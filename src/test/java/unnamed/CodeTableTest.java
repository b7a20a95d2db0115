package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CodeTableTest {
    @Test
    public void looksUpValuesByKeyAndFallsBackWhenAbsent() {
        CodeTable.keys = new short[] {7, 12};
        CodeTable.values = new short[] {70, 120};
        CodeTable.extraValues = new short[] {1, 2};
        assertEquals(120, CodeTable.getValue(12));
        assertEquals(0, CodeTable.getValue(5));
        assertEquals(1, CodeTable.getExtraValue(7));
        assertEquals(-1, CodeTable.getExtraValue(5));
    }
}
