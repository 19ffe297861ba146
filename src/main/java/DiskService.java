/*
 * Finds the physical disks of the running machine by starting an operating-system command, reading
 * its output line by line and turning each usable line or record into a DiskInfo. listDisks picks
 * a route from detectOS. On Windows the PowerShell query runs first, and the wmic query runs only
 * when that yields no disks. Each route reads the output to end of stream before waiting at most
 * 10 or 15 seconds for the process to exit, killing it on timeout. Problems surface only through
 * the injected Logger, and listDisks turns any exception into an empty list.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Serviço de discovery de discos físicos por sistema operacional.
 *
 * Suporta:
 *  - Windows: PowerShell {@code Get-Disk} (preferido) ou {@code wmic} (fallback)
 *  - Linux:   {@code lsblk -d -b -o NAME,SIZE,MODEL,TYPE -P} + filtragem por TYPE=disk
 *  - macOS:   {@code diskutil list} + {@code diskutil info}
 *  - demais:  lista vazia
 *
 * Sem estado interno além do logger.
 *
 * Logger é interface funcional para desacoplar DiskService da UI.
 */
public final class DiskService {

    /**
     * Never null after construction, so every log call below runs without a null check.
     */
    private final Logger logger;
    private static final Logger NULL_LOG = msg -> { /* no-op */ };

    public DiskService(Logger logger) {
        // A null logger is replaced by the shared no-op lambda, so messages are simply dropped.
        this.logger = logger != null ? logger : NULL_LOG;
    }

    /** Interface funcional para callback de logs (sem dependência de UI). */
    public interface Logger { void log(String msg); }

    /** Tipo de SO detectado — para rotas de discovery. */
    public enum OS { WINDOWS, LINUX, MACOS, OTHER }

    /** Detecta SO no runtime via {@code os.name}. */
    public static OS detectOS() {
        // When os.name is absent, the empty default matches no test and yields OS.OTHER.
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        // The tests run in this order and the first substring hit wins; for example, "Windows 11"
        // lower-cased contains "win" and goes to the PowerShell route.
        if (name.contains("win"))                   return OS.WINDOWS;
        if (name.contains("mac") || name.contains("darwin")) return OS.MACOS;
        // Names containing nix or aix are also sent down the lsblk route.
        if (name.contains("nux") || name.contains("nix") || name.contains("aix")) return OS.LINUX;
        return OS.OTHER;
    }

    /**
     * Lista discos físicos disponíveis no sistema.
     * Nunca lança exceção — falhas internas viram log + lista vazia.
     *
     * @return lista de {@link DiskInfo}
     */
    public List<DiskInfo> listDisks() {
        // The route methods throw IOException or InterruptedException, for instance when a command
        // cannot be started. Any exception ends here as one error log line and an empty list.
        try {
            switch (detectOS()) {
                case WINDOWS: return listWindows();
                case LINUX:   return listLinux();
                case MACOS:   return listMacOS();
                default:
                    logger.log("[WARN] SO nao suportado para listagem de discos.");
                    return Collections.emptyList();
            }
        } catch (Exception e) {
            logger.log("[ERRO] Listar discos: " + e.getMessage());
            return Collections.emptyList();
        }
    }

    // ── Windows ──────────────────────────────────────────────────────

    private List<DiskInfo> listWindows() throws IOException, InterruptedException {
        // tryPowerShell catches its own failures and returns whatever it parsed, so an empty list
        // covers both a machine with no disks and a failed run.
        List<DiskInfo> out = tryPowerShell();
        if (out.isEmpty()) {
            logger.log("[INFO] PowerShell vazio/indisponivel — tentando wmic (legado)...");
            out = tryWmic();
        }
        return out;
    }

    private List<DiskInfo> tryPowerShell() {
        List<DiskInfo> out = new ArrayList<>();
        // Prints one line per disk with the disk number, a tab, the friendly name, a tab and the
        // size; [char]9 supplies the tab.
        String cmd = "Get-Disk | ForEach-Object { "
                   + "$_.Number.ToString()+[char]9+$_.FriendlyName+[char]9+$_.Size.ToString() }";
        ProcessBuilder pb = new ProcessBuilder(
            "powershell", "-NoProfile", "-NonInteractive", "-Command", cmd);
        // Error text is merged into the same stream. Such lines fail the three-field split or the
        // number parse and are skipped.
        pb.redirectErrorStream(true);
        Process p = null;
        try {
            p = pb.start();
            try (BufferedReader r = new BufferedReader(
                    new InputStreamReader(p.getInputStream()))) {
                String ln;
                while ((ln = r.readLine()) != null) {
                    ln = ln.trim();
                    if (ln.isEmpty()) continue;
                    // The limit of 3 keeps any extra tabs inside the last field. Example:
                    // "1<TAB>Disk A<TAB>500107862016" gives path \\.\PhysicalDrive1, model Disk A
                    // and size 500107862016.
                    String[] parts = ln.split("\t", 3);
                    if (parts.length < 3) continue;
                    try {
                        // A non-numeric disk number or size drops only that line, through the
                        // catch below.
                        int    num   = Integer.parseInt(parts[0].trim());
                        String model = parts[1].trim();
                        long   size  = Long.parseLong(parts[2].trim());
                        out.add(new DiskInfo(
                            "\\\\.\\PhysicalDrive" + num,
                            model.isEmpty() ? "Desconhecido" : model,
                            size));
                    } catch (NumberFormatException ignored) {
                        // Linha malformada — pula
                    }
                }
            }
            // Reached only after the output hits end of stream, so the 10-second limit bounds the
            // wait for exit, not the read. On timeout the process is killed, but the disks already
            // parsed are still returned.
            if (!p.waitFor(10, TimeUnit.SECONDS)) {
                p.destroyForcibly();
                logger.log("[WARN] PowerShell timeout.");
            }
        } catch (Exception e) {
            logger.log("[WARN] PowerShell falhou: " + e.getMessage());
        }
        return out;
    }

    /**
     * Unlike tryPowerShell, start and read errors propagate here to listDisks, which then returns
     * an empty list.
     */
    private List<DiskInfo> tryWmic() throws IOException, InterruptedException {
        List<DiskInfo> out = new ArrayList<>();
        // The list format prints Key=Value lines, one group per disk, with blank lines between the
        // groups.
        ProcessBuilder pb = new ProcessBuilder(
            "cmd", "/c", "wmic diskdrive get DeviceID,Model,Size /format:list");
        pb.redirectErrorStream(true);
        Process p = pb.start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            // id, model and size collect the current record and are reset after each flush.
            String ln, id = null, model = null;
            long size = 0;
            while ((ln = r.readLine()) != null) {
                ln = ln.trim();
                // A blank line closes a record. Groups without a DeviceID, such as runs of leading
                // blank lines, add nothing.
                if (ln.isEmpty()) {
                    if (id != null && !id.isEmpty())
                        out.add(new DiskInfo(id, model != null ? model : "?", size));
                    id = null; model = null; size = 0;
                    continue;
                }
                // The substring offsets 9, 6 and 5 are the lengths of DeviceID=, Model= and Size=.
                // An unparsable size leaves size at 0.
                if      (ln.startsWith("DeviceID=")) id    = ln.substring(9);
                else if (ln.startsWith("Model="))    model = ln.substring(6);
                else if (ln.startsWith("Size="))
                    try { size = Long.parseLong(ln.substring(5)); } catch (Exception ignored) {}
            }
            // Flushes the last record when the output does not end with a blank line.
            if (id != null && !id.isEmpty())
                out.add(new DiskInfo(id, model != null ? model : "?", size));
        }
        // The exit wait runs after the output is consumed; a timeout kills the process and keeps
        // the list.
        if (!p.waitFor(10, TimeUnit.SECONDS)) p.destroyForcibly();
        return out;
    }

    // ── Linux ────────────────────────────────────────────────────────

    private List<DiskInfo> listLinux() throws IOException, InterruptedException {
        List<DiskInfo> out = new ArrayList<>();
        // -d lists whole devices without partitions, -b gives sizes in bytes and -P prints
        // KEY="value" pairs. stderr is discarded, so only data lines reach the reader.
        Process p = new ProcessBuilder("bash", "-c",
            "lsblk -d -b -o NAME,SIZE,MODEL,TYPE -P 2>/dev/null").start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String ln;
            while ((ln = r.readLine()) != null) {
                String name  = extractKv(ln, "NAME");
                String sizeS = extractKv(ln, "SIZE");
                String model = extractKv(ln, "MODEL");
                String type  = extractKv(ln, "TYPE");
                // Lines without a NAME value are skipped.
                if (name == null || name.isEmpty()) continue;
                // A TYPE other than disk, compared ignoring case, drops the line. A line with no
                // TYPE field at all is kept.
                if (type != null && !type.equalsIgnoreCase("disk")) continue;
                long size = 0;
                // A missing SIZE makes parseLong throw on null, and an unparsable one throws too;
                // both leave size at 0.
                try { size = Long.parseLong(sizeS); } catch (Exception ignored) {}
                // NAME holds only the kernel name, so the /dev/ prefix is added; for example, sda
                // becomes /dev/sda.
                out.add(new DiskInfo("/dev/" + name,
                    model == null || model.isEmpty() ? "Desconhecido" : model, size));
            }
        }
        if (!p.waitFor(10, TimeUnit.SECONDS)) p.destroyForcibly();
        return out;
    }

    /** Extrai {@code KEY="valor"} de uma linha de saída -P do lsblk. */
    private static String extractKv(String line, String key) {
        // Finds the first KEY=" and returns the text up to the next quote, or null when the key or
        // the closing quote is missing. Example: on NAME="sda" SIZE="512", the key SIZE gives
        // "512".
        String pat = key + "=\"";
        int s = line.indexOf(pat);
        if (s < 0) return null;
        int e = line.indexOf('"', s + pat.length());
        if (e < 0) return null;
        return line.substring(s + pat.length(), e);
    }

    // ── macOS ────────────────────────────────────────────────────────

    private List<DiskInfo> listMacOS() throws IOException, InterruptedException {
        // The script takes each /dev/diskN that starts a line of diskutil list and queries
        // diskutil info twice for the Disk Size and Device / Media Name values. It then prints
        // path, name and size separated by tabs, one disk per line.
        List<DiskInfo> out = new ArrayList<>();
        // Para cada /dev/diskN, imprime "disco<TAB>modelo<TAB>tamanho" via `diskutil info`.
        Process p = new ProcessBuilder("bash", "-c",
            "for d in $(diskutil list | awk '/^\\/dev\\/disk[0-9]+ /{print $1}'); do "
            + "  sz=$(diskutil info $d | awk -F: '/Disk Size/{gsub(/^ +/,\"\",$2); print $2; exit}'); "
            + "  md=$(diskutil info $d | awk -F: '/Device \\/ Media Name/{gsub(/^ +/,\"\",$2); print $2; exit}'); "
            + "  printf \"%s\\t%s\\t%s\\n\" \"$d\" \"$md\" \"$sz\"; "
            + "done").start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String ln;
            while ((ln = r.readLine()) != null) {
                String[] parts = ln.split("\t", 3);
                if (parts.length < 3) continue;
                String d  = parts[0].trim();
                String m  = parts[1].trim();
                String sz = parts[2].trim();
                // Only the leading number and unit of the size text count, using 1024-based units.
                // For example, "500.3 GB (...)" becomes 500.3 × 1024³ bytes, and text without a
                // leading number gives 0.
                long   bytes = Formatters.parseHumanSize(sz);
                // An empty path drops the line, and an empty name becomes Desconhecido.
                if (!d.isEmpty())
                    out.add(new DiskInfo(d, m.isEmpty() ? "Desconhecido" : m, bytes));
            }
        }
        // The limit here is 15 seconds against 10 on the other routes, and it likewise starts only
        // after the output ends.
        if (!p.waitFor(15, TimeUnit.SECONDS)) p.destroyForcibly();
        return out;
    }

}
