import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Date;

/**
 * Motor de clonagem bloco a bloco — sem dependência de UI.
 *
 * Lê a origem (disco ou .img) em blocos e escreve no destino, com hash opcional,
 * releitura de verificação, dry-run, bad sectors ignoráveis, pausa e cancelamento.
 * Um mesmo objeto serve várias execuções; cancel/pause podem vir de outra thread
 * enquanto execute roda no worker.
 */
public final class CloneEngine {

    /** Quantos bytes o pré-voo lê no máximo para medir a velocidade. */
    private static final int PREFLIGHT_BYTES = (int) (4 * Formatters.MB);
    private static final int SECTOR = 512;

    public enum Phase { PREPARING, CLONING, VERIFYING, CANCELLED, ERROR }

    /** Parâmetros de uma execução. */
    public static class Options {
        public String  origem;          // /dev/sdb, \\.\PhysicalDrive1 ou arquivo .img
        public String  destino;
        public int     blockSize;       // bytes
        public String  hashAlgo;        // "MD5", "SHA-1" ou "SHA-256"
        public boolean verifyHash;
        public boolean ignoreBadSectors;
        public boolean dryRun;
        public File    persistentLog;   // pode ser null
    }

    /** Resultado de execute; hashes e error nunca são null. */
    public static class Result {
        public long    bytesCopied;
        public long    durationMs;
        public long    badSectors;
        public boolean cancelled;
        public boolean dryRun;
        public boolean verified;
        public boolean hashMatches;
        public String  hashSrc = "";
        public String  hashDst = "";
        public String  error   = "";   // "" em caso de sucesso
    }

    /** Resultado do pré-voo; error é "" quando accessible. */
    public static class PreflightResult {
        public boolean accessible;
        public String  error = "";
        public long    sizeBytes;
        public double  readMbps;
    }

    /** Callbacks de progresso, chamados na thread de execute. */
    public interface ProgressListener {
        void onPhase(Phase phase);
        void onStart(long totalBytes);
        void onProgress(long done, long total, double mbps, long etaSec, long bad);
        void onTotalProgress(int totalPct);
        void onBadSector(long sector, String errorClass);
        void onComplete(Result r);
        void onError(Throwable t);
        void onCancel();
        void onLog(String line);
    }

    private volatile boolean cancelled = false;
    private volatile boolean paused    = false;

    public void cancel()       { cancelled = true; }
    public void pause()        { paused = true; }
    public void unpause()      { paused = false; }
    public boolean isPaused()  { return paused; }

    // =========================================================================
    // PRÉ-VOO
    // =========================================================================
    /** Testa o acesso à origem lendo no máximo os primeiros MB. Nunca lança exceção. */
    public PreflightResult preflight(Options o) {
        PreflightResult p = new PreflightResult();
        if (o.origem == null || o.origem.isEmpty()) {
            p.error = "Origem nao informada.";
            return p;
        }
        try (RandomAccessFile f = new RandomAccessFile(o.origem, "r")) {
            long size = probeSize(f, o.origem);
            byte[] buf = new byte[(int) Math.min(size, PREFLIGHT_BYTES)];
            long t0 = System.nanoTime();
            f.readFully(buf);
            long ns = Math.max(1, System.nanoTime() - t0);
            p.sizeBytes  = size;
            p.readMbps   = buf.length == 0 ? 0.0 : buf.length / (double) Formatters.MB / (ns / 1e9);
            p.accessible = true;
        } catch (Exception e) {
            p.error = mensagem(e);
        }
        return p;
    }

    // =========================================================================
    // EXECUÇÃO
    // =========================================================================
    /** Clona (ou só lê, em dry-run) e verifica. Falhas viram Result.error + onError. */
    public Result execute(Options o, ProgressListener l) {
        cancelled = false;
        paused    = false;
        Result r = new Result();
        r.dryRun = o.dryRun;
        long t0 = System.currentTimeMillis();
        boolean verificar = o.verifyHash && !o.dryRun;
        try {
            log(o, l, "[INICIO] Origem: " + o.origem + "  |  Destino: " + o.destino
                + "  |  Bloco: " + Formatters.bytes(o.blockSize)
                + "  |  Hash: " + (o.verifyHash ? o.hashAlgo : "-")
                + "  |  Ignorar bad sectors: " + o.ignoreBadSectors
                + "  |  Dry-run: " + o.dryRun);
            fase(o, l, Phase.PREPARING);
            byte[] buf = new byte[o.blockSize];
            long total;
            try (RandomAccessFile src = new RandomAccessFile(o.origem, "r");
                 RandomAccessFile dst = o.dryRun ? null : new RandomAccessFile(o.destino, "rw")) {
                total = probeSize(src, o.origem);
                l.onStart(total);
                // Um arquivo é truncado; um dispositivo é escrito a partir do início.
                if (dst != null && new File(o.destino).isFile()) dst.setLength(0);
                MessageDigest md = o.verifyHash ? MessageDigest.getInstance(o.hashAlgo) : null;
                fase(o, l, Phase.CLONING);
                Medidor m = new Medidor(l, r, total, 0, verificar ? 50 : 100);
                while (r.bytesCopied < total) {
                    if (aguardarPausa()) return cancelado(o, l, r, t0);
                    int n = (int) Math.min(buf.length, total - r.bytesCopied);
                    try {
                        src.seek(r.bytesCopied);
                        src.readFully(buf, 0, n);
                    } catch (IOException e) {
                        if (!o.ignoreBadSectors) throw e;
                        // Bloco ilegível: vira zeros e a cópia segue adiante.
                        Arrays.fill(buf, 0, n, (byte) 0);
                        r.badSectors++;
                        long setor = r.bytesCopied / SECTOR;
                        l.onBadSector(setor, e.getClass().getName());
                        log(o, l, "[BAD SECTOR] Setor " + setor + ": " + e.getClass().getName());
                    }
                    if (md != null) md.update(buf, 0, n);
                    if (dst != null) dst.write(buf, 0, n);
                    r.bytesCopied += n;
                    m.atualizar(r.bytesCopied, false);
                }
                if (dst != null) dst.getFD().sync();
                m.atualizar(r.bytesCopied, true);
                if (md != null) {
                    r.hashSrc = Formatters.hex(md.digest());
                    log(o, l, "[HASH] Origem (" + o.hashAlgo + "): " + r.hashSrc);
                }
            }
            if (verificar) {
                fase(o, l, Phase.VERIFYING);
                MessageDigest md = MessageDigest.getInstance(o.hashAlgo);
                Medidor m = new Medidor(l, r, total, 50, 50);
                try (RandomAccessFile dst = new RandomAccessFile(o.destino, "r")) {
                    long lidos = 0;
                    while (lidos < total) {
                        if (aguardarPausa()) return cancelado(o, l, r, t0);
                        int n = (int) Math.min(buf.length, total - lidos);
                        dst.readFully(buf, 0, n);
                        md.update(buf, 0, n);
                        lidos += n;
                        m.atualizar(lidos, false);
                    }
                    m.atualizar(lidos, true);
                }
                r.hashDst     = Formatters.hex(md.digest());
                r.verified    = true;
                r.hashMatches = r.hashSrc.equals(r.hashDst);
                log(o, l, "[HASH] Destino (" + o.hashAlgo + "): " + r.hashDst);
                log(o, l, r.hashMatches ? "[HASH] OK - hashes identicos." : "[HASH] DIVERGENCIA entre origem e destino!");
            }
            r.durationMs = System.currentTimeMillis() - t0;
            log(o, l, (o.dryRun ? "[OK] Dry-run concluido: " : "[OK] Clonagem concluida: ")
                + Formatters.bytes(r.bytesCopied) + " em " + Formatters.time(r.durationMs / 1000)
                + (r.badSectors > 0 ? "  |  bad sectors: " + r.badSectors : ""));
            l.onComplete(r);
        } catch (Exception e) {
            r.durationMs = System.currentTimeMillis() - t0;
            r.error = mensagem(e);
            log(o, l, "[ERRO] " + r.error);
            fase(o, l, Phase.ERROR);
            l.onError(e);
        }
        return r;
    }

    /** Espera enquanto pausado; devolve true se a execução foi cancelada. */
    private boolean aguardarPausa() throws InterruptedException {
        while (paused && !cancelled) Thread.sleep(Formatters.PAUSE_POLL_MS);
        return cancelled;
    }

    private Result cancelado(Options o, ProgressListener l, Result r, long t0) {
        r.cancelled  = true;
        r.durationMs = System.currentTimeMillis() - t0;
        log(o, l, "[CANCELADO] Operacao cancelada apos " + Formatters.bytes(r.bytesCopied) + ".");
        fase(o, l, Phase.CANCELLED);
        l.onCancel();
        return r;
    }

    private void fase(Options o, ProgressListener l, Phase p) {
        log(o, l, "[FASE] " + p);
        l.onPhase(p);
    }

    /** Envia a linha ao listener e, se houver, ao log persistente (UTF-8, com data e hora). */
    private void log(Options o, ProgressListener l, String linha) {
        l.onLog(linha);
        if (o.persistentLog == null) return;
        String ts = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        try (Writer w = new OutputStreamWriter(
                new FileOutputStream(o.persistentLog, true), StandardCharsets.UTF_8)) {
            w.write("[" + ts + "] " + linha + System.lineSeparator());
        } catch (IOException e) {
            l.onLog("[WARN] Log persistente: " + e.getMessage());
        }
    }

    /**
     * Tamanho da origem. Só no Linux length() dá o tamanho de um disco; no macOS
     * (/dev/diskN) dá 0 e no Windows (\\.\PhysicalDriveN) dá 0 ou falha. Aí o tamanho
     * é sondado lendo setores de 512 bytes alinhados, que é o que um disco cru do
     * Windows aceita: dobra um limite até um setor não ler e busca o último que lê.
     */
    private static long probeSize(RandomAccessFile f, String path) throws IOException {
        if (new File(path).isFile()) return f.length();
        try {
            long len = f.length();
            if (len > 0) return len;
        } catch (IOException e) {
            // sem tamanho de arquivo: sonda abaixo
        }
        if (!setorLe(f, 0)) return 0;
        long bom = 0, ruim = 1;
        while (setorLe(f, ruim)) { bom = ruim; ruim *= 2; }
        while (ruim - bom > 1) {
            long meio = (bom + ruim) >>> 1;
            if (setorLe(f, meio)) bom = meio; else ruim = meio;
        }
        f.seek(0);
        return (bom + 1) * SECTOR;
    }

    private static boolean setorLe(RandomAccessFile f, long setor) {
        try {
            f.seek(setor * SECTOR);
            return f.read(new byte[SECTOR]) != -1;
        } catch (IOException e) {
            return false;
        }
    }

    private static String mensagem(Throwable e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
    }

    /**
     * Progresso de uma fase: velocidade como média móvel das últimas
     * MOVING_AVG_SAMPLES amostras, ETA e percentual total (base + span).
     */
    private static final class Medidor {
        private final ProgressListener l;
        private final Result r;
        private final long total;
        private final int base, span;
        private final ArrayDeque<long[]> amostras = new ArrayDeque<>();
        private long ultimo = 0;

        Medidor(ProgressListener l, Result r, long total, int base, int span) {
            this.l = l; this.r = r; this.total = total; this.base = base; this.span = span;
            amostras.add(new long[]{System.currentTimeMillis(), 0});
        }

        void atualizar(long feito, boolean fim) {
            long agora = System.currentTimeMillis();
            if (!fim && agora - ultimo < Formatters.PROGRESS_UPDATE_MS) return;
            ultimo = agora;
            amostras.addLast(new long[]{agora, feito});
            if (amostras.size() > Formatters.MOVING_AVG_SAMPLES) amostras.removeFirst();
            long[] prim = amostras.peekFirst();
            double secs = (agora - prim[0]) / 1000.0;
            double mbps = secs > 0 ? (feito - prim[1]) / (double) Formatters.MB / secs : 0.0;
            long eta = mbps > 0 ? (long) ((total - feito) / (double) Formatters.MB / mbps) : -1;
            l.onProgress(feito, total, mbps, eta, r.badSectors);
            l.onTotalProgress(total > 0 ? base + (int) (feito * span / total) : base + span);
        }
    }
}
