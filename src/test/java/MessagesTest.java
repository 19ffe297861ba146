/*
 * Checks the Messages table from a plain main method. The test runs several groups in a fixed
 * order and counts results in two static counters. The groups check that a fixed list of keys
 * resolves in both pt_BR and en, that an unknown key comes back unchanged, and that the two
 * languages give different texts. A last group checks that automatic selection leaves one of the
 * two known codes. The groups share Messages' process-wide current language, so the group that
 * switches to English switches back to Portuguese before returning.
 */
import java.util.Objects;

/**
 * Testes do dicionário de internacionalização (Messages).
 * Garante que as chaves listadas existem em pt_BR e en.
 */
public class MessagesTest {

    /**
     * These counters decide the exit status at the end of main.
     */
    private static int passed = 0;
    private static int failed = 0;

    // Chaves verificadas nos dois locales
    private static final String[] TODAS_AS_CHAVES = {
        // Janela principal
        "app.title", "header.sub", "footer",
        "section.disks", "section.options", "section.progress",
        "label.origin", "label.destination", "label.block", "label.hash",
        "label.ignore.bad", "label.dryrun",
        "label.total", "label.copied", "label.speed", "label.eta",
        "btn.start", "btn.cancel", "btn.pause", "btn.resume",
        "btn.verify", "btn.save.log", "btn.refresh", "btn.browse",
        "mode.disk.disk", "mode.disk.img",
        "status.ready", "status.cloning", "status.verifying",
        "status.cancelled", "status.paused", "status.completed",
        "warning.data.loss", "confirm.close", "confirm.overwrite",
    };

    public static void main(String[] args) {
        System.out.println("=== CloneHD — MessagesTest ===\n");

        testTodasChavesPT();
        testTodasChavesEN();
        testChaveInexistenteRetornaChave();
        testTrocarLocale();
        testAutoSelectLocaleNaoLancaExcecao();

        System.out.println();
        System.out.println("-----------------------------------");
        System.out.println("Passou: " + passed + "   Falhou: " + failed);
        System.out.println("-----------------------------------");
        System.exit(failed == 0 ? 0 : 1);
    }

    // ────────────────────────────────────────────────────────────
    // Verifica que TODAS as chaves existem em pt_BR
    // ────────────────────────────────────────────────────────────
    private static void testTodasChavesPT() {
        System.out.println("[Messages — chaves em pt_BR]");
        Messages.setLocale(Messages.LOC_PT);
        for (String key : TODAS_AS_CHAVES) {
            String val = Messages.t(key);
            // A key counts as missing when t returns the key unchanged. A translation that
            // happened to equal its own key would also be reported as missing.
            if (val.equals(key)) {
                failed++;
                System.err.println("   FAIL   ausente em pt_BR: " + key);
            } else {
                passed++;
                System.out.println("   OK     " + key);
            }
        }
    }

    // ────────────────────────────────────────────────────────────
    // Verifica que TODAS as chaves existem em en
    // ────────────────────────────────────────────────────────────
    private static void testTodasChavesEN() {
        System.out.println("[Messages — chaves em en]");
        // Switches the shared language, so every t call in this loop reads the English map.
        Messages.setLocale(Messages.LOC_EN);
        for (String key : TODAS_AS_CHAVES) {
            String val = Messages.t(key);
            if (val.equals(key)) {
                failed++;
                System.err.println("   FAIL   ausente em en: " + key);
            } else {
                passed++;
                System.out.println("   OK     " + key);
            }
        }
        // Restores Portuguese so that the following groups run against the pt_BR map.
        Messages.setLocale(Messages.LOC_PT); // restaura
    }

    // ────────────────────────────────────────────────────────────
    private static void testChaveInexistenteRetornaChave() {
        System.out.println("[Messages — chave inexistente retorna a propria chave]");
        String chave = "chave.que.nao.existe";
        // The key is absent from both maps, so t returns its argument whichever language is
        // active.
        assertEquals(chave, Messages.t(chave));
    }

    // ────────────────────────────────────────────────────────────
    private static void testTrocarLocale() {
        System.out.println("[Messages — textos diferentes entre pt_BR e en]");
        Messages.setLocale(Messages.LOC_EN);
        String np = Messages.t("btn.start");
        Messages.setLocale(Messages.LOC_PT);
        String pt = Messages.t("btn.start");
        // btn.start is "▶  Start Clone" in English and differs from the Portuguese text. This
        // group ends with Portuguese active.
        assertTrue(!np.equals(pt));
    }

    // ────────────────────────────────────────────────────────────
    private static void testAutoSelectLocaleNaoLancaExcecao() {
        System.out.println("[Messages — autoSelectLocale nao lanca excecao]");
        try {
            Messages.autoSelectLocale();
            // autoSelectLocale assigns only LOC_PT or LOC_EN, so this check can fail only through
            // an exception. The language it picks stays active afterward; this is the last group
            // in main.
            assertTrue(Messages.LOC_PT.equals(Messages.getLocale())
                    || Messages.LOC_EN.equals(Messages.getLocale()));
        } catch (Exception e) {
            // An exception is counted as one failure, and its message is printed in place of a
            // normal assertion line.
            failed++;
            System.err.println("   FAIL   excecao: " + e.getMessage());
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    private static void assertEquals(Object expected, Object actual) {
        // Objects.equals lets a null expected or actual value compare without a
        // NullPointerException.
        if (Objects.equals(expected, actual)) {
            passed++;
            System.out.println("   OK     " + expected);
        } else {
            failed++;
            System.err.println("   FAIL   esperado=<" + expected + "> atual=<" + actual + ">");
        }
    }

    private static void assertTrue(boolean condition) {
        if (condition) {
            passed++;
            System.out.println("   OK");
        } else {
            failed++;
            // Prints no detail, so the group header printed before it is the only hint of which
            // check failed.
            System.err.println("   FAIL   assertTrue");
        }
    }
}
