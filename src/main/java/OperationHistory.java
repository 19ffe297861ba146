import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Histórico persistente das execuções: um arquivo texto na pasta do usuário,
 * uma linha por execução, campos separados por TAB, UTF-8.
 */
public final class OperationHistory {

    private static final Logger LOG = Logger.getLogger("CloneHD");
    private static final String FILE_NAME = "clonehd_history.tsv";

    private OperationHistory() {}

    /** Uma execução registrada. */
    public static final class Entry {
        public final String timestamp, source, destination;
        public final long   bytesCopied, durationMs;
        public final String result;    // "ok", "fail", "cancelled" ou "dryrun"
        public final String hashSrc;   // "" quando não calculado

        Entry(String[] f) {
            timestamp = f[0]; source = f[1]; destination = f[2];
            bytesCopied = Long.parseLong(f[3]); durationMs = Long.parseLong(f[4]);
            result = f[5]; hashSrc = f[6];
        }
    }

    /** user.home é lido a cada chamada. */
    private static File arquivo() {
        return new File(System.getProperty("user.home"), FILE_NAME);
    }

    /** Acrescenta uma linha; uma falha de escrita só vai para o log. */
    public static void append(CloneEngine.Result r, String source, String destination) {
        String result = r.cancelled ? "cancelled"
            : !r.error.isEmpty() || (r.verified && !r.hashMatches) ? "fail"
            : r.dryRun ? "dryrun" : "ok";
        String linha = String.join("\t",
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
            source, destination, String.valueOf(r.bytesCopied), String.valueOf(r.durationMs),
            result, r.hashSrc) + System.lineSeparator();
        try {
            Files.write(arquivo().toPath(), linha.getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Falha gravando historico", e);
        }
    }

    /** Lê as execuções na ordem gravada; sem arquivo, lista vazia. Nunca lança exceção. */
    public static List<Entry> load() {
        File f = arquivo();
        if (!f.isFile()) return Collections.emptyList();
        List<Entry> out = new ArrayList<>();
        try {
            for (String ln : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                try {
                    out.add(new Entry(ln.split("\t", -1)));
                } catch (RuntimeException ignored) {
                    // Linha malformada — pula
                }
            }
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Falha lendo historico", e);
        }
        return out;
    }
}
