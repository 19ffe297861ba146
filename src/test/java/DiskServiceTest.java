/*
 * Runs DiskService's Linux disk listing and tallies each check in the static passed and failed
 * counters, printing an OK or FAIL line for every comparison. main prints the totals and ends the
 * JVM with status 1 when any check failed, so a build step can tell a failing run from a passing
 * one.
 */
import java.util.List;
import java.util.Objects;

/**
 * Testes da listagem de discos no Linux (DiskService), com o lsblk falso de
 * src/test/bin posto à frente no PATH pelo build.
 */
public class DiskServiceTest {

    private static int passed = 0;
    private static int failed = 0;

    public static void main(String[] args) {
        System.out.println("=== CloneHD — DiskServiceTest ===\n");

        // Off Linux no check runs, both counters stay zero and the exit status is 0.
        if (DiskService.detectOS() == DiskService.OS.LINUX) {
            testListLinux();
        } else {
            System.out.println("(nao e Linux: teste ignorado)");
        }

        System.out.println();
        System.out.println("-----------------------------------");
        System.out.println("Passou: " + passed + "   Falhou: " + failed);
        System.out.println("-----------------------------------");
        System.exit(failed == 0 ? 0 : 1);
    }

    private static void testListLinux() {
        System.out.println("[DiskService — lsblk -P, so TYPE=disk]");
        List<DiskInfo> discos = new DiskService(null).listDisks();
        // The rom and part lines are left out; the three disk lines stay in order.
        assertEquals(3, discos.size());
        // With fewer than three entries the get calls below would throw, so the test stops after
        // the one failure already counted.
        if (discos.size() != 3) return;
        assertEquals("/dev/sda", discos.get(0).caminho);
        // The L suffix boxes the literal to Long, and Objects.equals of an Integer and a Long is
        // false, so the literal's type must match the field's boxed type.
        assertEquals(500107862016L, discos.get(0).tamanho);
        assertEquals("Samsung SSD 860", discos.get(0).modelo);
        assertEquals("/dev/sdb", discos.get(1).caminho);
        assertEquals("Desconhecido", discos.get(1).modelo);
        assertEquals("/dev/sdc", discos.get(2).caminho);
        assertEquals(0L, discos.get(2).tamanho);
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void assertEquals(Object expected, Object actual) {
        if (Objects.equals(expected, actual)) {
            passed++;
            System.out.println("   OK     " + expected);
        } else {
            failed++;
            System.err.println("   FAIL   esperado=<" + expected + "> atual=<" + actual + ">");
        }
    }
}
