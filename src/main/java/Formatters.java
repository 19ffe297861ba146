import java.util.Locale;

/**
 * Utilitários de formatação e hex — sem dependência de JavaFX ou AWT.
 *
 * Toda a lógica é pública, estática e stateless — seguro para uso em
 * múltiplas threads.
 */
public final class Formatters {

    private Formatters() {} // utility class — sem instanciação

    // Unidades de tamanho em bytes
    public static final long KB = 1024L;
    public static final long MB = 1024L * KB;
    public static final long GB = 1024L * MB;
    public static final long TB = 1024L * GB;

    // Constantes temporais/de progresso
    public static final int PROGRESS_UPDATE_MS = 500;
    public static final int PAUSE_POLL_MS      = 200;
    public static final int MOVING_AVG_SAMPLES = 10;

    /**
     * Formata um valor em bytes para representação legível por humanos
     * em unidades binárias padrão (KB=1024, MB=1024², etc.).
     */
    public static String bytes(long b) {
        // Locale.US keeps the dot as the decimal separator whatever the default locale is. For
        // example, 1536 gives "1.5 KB".
        if (b < KB) return b + " B";
        if (b < MB) return String.format(Locale.US, "%.1f KB", b / (double) KB);
        if (b < GB) return String.format(Locale.US, "%.2f MB", b / (double) MB);
        if (b < TB) return String.format(Locale.US, "%.2f GB", b / (double) GB);
        return String.format(Locale.US, "%.2f TB", b / (double) TB);
    }

    /**
     * Formata tempo decorrido/restante em formato compacto.
     * Retorna "—" para valores negativos (sentinela "sem estimativa").
     */
    public static String time(long secs) {
        if (secs < 0) return "\u2014";   // \u2014 = —
        if (secs < 60) return secs + "s";
        // Whole units are shown and the remainder is truncated. For example, 3725 gives "1h 2m"
        // and 90061 gives "1d 1h".
        if (secs < 3600) return String.format("%dm %ds", secs / 60, secs % 60);
        if (secs < 86400) return String.format("%dh %dm", secs / 3600, (secs % 3600) / 60);
        return String.format("%dd %dh", secs / 86400, (secs % 86400) / 3600);
    }

    /**
     * Converte um byte[] em string hexadecimal minúscula (zero-padded).
     */
    public static String hex(byte[] b) {
        if (b == null) return "";
        StringBuilder s = new StringBuilder(b.length * 2);
        // For a Byte argument, %02x prints the unsigned value, so -1 gives "ff" and 10 gives "0a".
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    /**
     * Parser de strings como {@code "500 GB"}, {@code "1.5 TB"} → bytes.
     * Reconhece prefixos GB/MB/KB/TB case-insensitive. Valor inválido → 0.
     */
    public static long parseHumanSize(String s) {
        if (s == null) return 0;
        s = s.trim();
        if (s.isEmpty()) return 0;
        try {
            // Aceita tanto "1024" quanto "1.5 GB" / "500GB"
            int idx = 0;
            // Only leading digits and dots form the number. A leading sign or space-free text such
            // as "-5" gives idx 0 and so 0.
            while (idx < s.length() && (Character.isDigit(s.charAt(idx)) || s.charAt(idx) == '.'))
                idx++;
            if (idx == 0) return 0;
            // Input such as "1.2.3" fails to parse and falls to the catch, which returns 0.
            double n   = Double.parseDouble(s.substring(0, idx));
            String u   = s.substring(idx).trim().toUpperCase(Locale.ROOT);
            // The unit only has to start with TB, GB, MB or KB, so trailing text after it is
            // ignored. For example, "500GB" gives 536870912000.
            if (u.startsWith("TB")) return (long)(n * TB);
            if (u.startsWith("GB")) return (long)(n * GB);
            if (u.startsWith("MB")) return (long)(n * MB);
            if (u.startsWith("KB")) return (long)(n * KB);
            // An unknown or absent unit means plain bytes, truncated. For example, "1024.9" gives
            // 1024.
            return (long) n;
        } catch (Exception e) {
            return 0;
        }
    }
}
