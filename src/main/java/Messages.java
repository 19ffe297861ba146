/*
 * Holds a fixed two-language table of interface texts and returns the text for a key in the active
 * language. The static initializer fills one map per language and stores both in DICT; after that,
 * DICT is only read. A single static field holds the active language for the whole process.
 * setLocale and autoSelectLocale change that field, and every later t call reads it. t(key)
 * returns the stored text or, when the active map lacks the key, the key itself. t(key, args)
 * passes that result through String.format.
 */
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Internationalization dictionary for CloneHD UI texts.
 * Supports pt_BR (Brazilian Portuguese) and en (English).
 *
 * Usage:
 *   Messages.setLocale("pt_BR");
 *   String text = Messages.t("btn.start");
 */
public final class Messages {

    /**
     * These two codes are the keys under which the static initializer registers its maps. They are
     * also the only values setLocale accepts and the only ones autoSelectLocale assigns.
     */
    public static final String LOC_PT = "pt_BR";
    public static final String LOC_EN = "en";

    /**
     * The outer key is a language code and the inner key a message key. The map is written only
     * inside the static initializer, which the JVM runs once before any method of this class can
     * use it.
     */
    private static final Map<String, Map<String, String>> DICT = new HashMap<>();
    /**
     * Starts as Portuguese, so a call to t before any setLocale or autoSelectLocale returns the
     * pt_BR text. This value is shared by every caller, so one change affects all later lookups.
     */
    private static String current = LOC_PT;

    static {
        // ── Português (pt_BR) ──────────────────────────────────────────────
        Map<String, String> pt = new HashMap<>();

        // Janela principal
        pt.put("app.title",           "CloneHD — Clonador de Disco");
        pt.put("header.sub",          "Clonador de Disco — Bloco por Bloco");
        pt.put("footer",              "Criado por Marta Q. Souza  •  CloneHD v2.1  •  Java 8+");

        // Painéis
        pt.put("section.disks",       "Seleção de Disco");
        pt.put("section.options",     "Opções de Clonagem");
        pt.put("section.progress",    "Progresso");
        pt.put("section.history",     "Histórico de Operações");

        // Labels de discos
        pt.put("label.origin",        "Origem (Fonte):");
        pt.put("label.destination",   "Destino:");
        pt.put("label.block",         "Bloco de leitura:");
        pt.put("label.hash",          "Verificar hash:");
        pt.put("label.ignore.bad",    "Ignorar bad sectors");
        pt.put("label.dryrun",        "Dry-run (não escrever)");

        // Labels de progresso
        pt.put("label.total",         "Total: ");
        // Values like these end in a colon and a space and have no placeholder. t(key) returns
        // them unchanged, and the number or size follows by concatenation rather than formatting.
        pt.put("label.copied",        "Copiado: ");
        pt.put("label.speed",         "Vel: ");
        pt.put("label.eta",           "ETA: ");

        // Botões
        pt.put("btn.start",           "▶  Iniciar Clonagem");
        pt.put("btn.cancel",          "■  Cancelar");
        pt.put("btn.pause",           "⏸  Pausar");
        pt.put("btn.resume",          "▶  Retomar");
        pt.put("btn.verify",          "🔍 Ver Hash");
        pt.put("btn.save.log",        "💾 Salvar Log");
        pt.put("btn.refresh",         "↺ Atualizar");
        pt.put("btn.browse",          "📁 Salvar Como...");
        pt.put("btn.browse.src",      "📁 Abrir .img...");
        pt.put("btn.history",         "📋 Histórico");

        // Modos de clonagem
        pt.put("mode.disk.disk",      "Disco → Disco");
        pt.put("mode.disk.img",       "Disco → Arquivo .img");
        pt.put("mode.img.disk",       "Arquivo .img → Disco");

        // Status
        pt.put("status.ready",        "Pronto para clonar.");
        pt.put("status.cloning",      "Clonando...");
        pt.put("status.verifying",    "Verificando destino (releitura)...");
        pt.put("status.cancelled",    "Cancelado pelo usuário.");
        pt.put("status.paused",       "Pausado.");
        pt.put("status.completed",    "✅ Clonagem concluída com sucesso!");
        pt.put("status.loading.disks","Carregando discos...");

        // Avisos
        pt.put("warning.data.loss",   "⚠️  ATENÇÃO: TODOS OS DADOS DO DISCO DESTINO SERÃO SOBRESCRITOS!");
        pt.put("confirm.close",       "Clonagem em andamento. Cancelar e sair?");
        pt.put("confirm.overwrite",   "Arquivo já existe. Sobrescrever?");
        pt.put("confirm.overwrite.title", "Sobrescrever?");

        // Lista de discos
        pt.put("disk.none",           "Nenhum disco encontrado (execute como Admin)");
        pt.put("disk.loading",        "Carregando...");
        // Log strings
        pt.put("log.init",            "=== CloneHD v2.1 — Log de Operações ===");
        pt.put("log.no.disks",        "[AVISO] Nenhum disco detectado. Execute como Administrador/root.");
        // The %d means this entry must go through t(key, args) with an integer argument. With
        // t(key) alone, the raw "%d" text comes back.
        pt.put("log.disk.count",      "[INFO] %d disco(s) encontrado(s).");
        pt.put("log.listing",         "[INFO] Listando discos disponíveis...");
        pt.put("log.persistent",      "[INFO] Log persistente: ");

        // Dialogs
        pt.put("dlg.save.img.title",  "Salvar imagem .img como...");
        pt.put("dlg.open.img.title",  "Abrir imagem .img...");
        // The default file name is the same in both maps because it is a file name, not prose.
        pt.put("dlg.img.default",     "backup.img");
        pt.put("dlg.hash.title",      "Verificação de Hash");
        pt.put("dlg.hash.none",       "Nenhum hash disponível. Execute uma clonagem com verificação ativada.");
        // The two hash labels are padded to the same width of 14 characters ("Hash Origem:" plus 2
        // spaces, "Hash Destino:" plus 1), so the two hash values start in the same column. The
        // English pair keeps the same width.
        pt.put("dlg.hash.src",        "Hash Origem:  ");
        pt.put("dlg.hash.dst",        "Hash Destino: ");
        pt.put("dlg.hash.ok",         "✅ HASHES IDÊNTICOS — Clonagem íntegra!");
        pt.put("dlg.hash.fail",       "❌ HASHES DIFERENTES ou destino não verificado!");
        pt.put("dlg.log.header",      "CloneHD — Log de Operação");
        pt.put("dlg.log.generated",   "Gerado em: ");
        pt.put("dlg.log.save.err",    "Erro ao salvar: ");
        pt.put("dlg.log.saved",       "[LOG] Salvo em: ");
        // This is only a prefix: it ends with an underscore and has no extension, so something
        // must be appended to complete the name.
        pt.put("dlg.log.default",     "clonehd_log_");

        // Errors validation
        pt.put("err.origin.invalid",  "Selecione um disco de origem válido.");
        pt.put("err.dest.path.empty", "Informe o caminho do arquivo de destino.");
        pt.put("err.src.path.empty",  "Informe o caminho do arquivo de origem (.img).");
        pt.put("err.dest.invalid",    "Selecione um disco de destino válido.");
        pt.put("err.same.disk",       "Origem e destino não podem ser o mesmo disco!");
        // Two %s placeholders, filled in argument order with the destination first and the source
        // second. For example, t("err.dest.smaller", "500 GB", "1 TB") in pt_BR gives "Disco
        // destino (500 GB) menor que origem (1 TB)."
        pt.put("err.dest.smaller",    "Disco destino (%s) menor que origem (%s).");

        // Histórico
        pt.put("history.col.date",    "Data/Hora");
        pt.put("history.col.src",     "Origem");
        pt.put("history.col.dst",     "Destino");
        pt.put("history.col.bytes",   "Tamanho");
        pt.put("history.col.duration","Duração");
        pt.put("history.col.result",  "Resultado");
        pt.put("history.col.hash",    "Hash");
        pt.put("history.empty",       "Nenhuma operação registrada.");
        pt.put("history.title",       "Histórico de Clonagens — CloneHD");
        pt.put("history.ok",          "✅ OK");
        pt.put("history.fail",        "❌ Falhou");
        pt.put("history.cancelled",   "⚠ Cancelado");
        pt.put("history.dryrun",      "🔎 Dry-run");
        // Progress labels
        pt.put("progress.phase.clone",  "Clonando");
        pt.put("progress.phase.verify", "Verificando");
        pt.put("progress.waiting",      "Aguardando...");
        pt.put("progress.cancelled",    "Cancelado");
        pt.put("progress.error",        "Erro!");
        pt.put("progress.dryrun.ok",    "100% — Dry-run OK!");
        pt.put("progress.clone.ok",     "100% — Concluído!");

        // Dialogs erros
        pt.put("confirm.clone.title",   "Confirmação");
        pt.put("err.clone.title",       "Erro");
        // The trailing newline puts whatever is appended after this text on its own line.
        pt.put("err.clone.msg",         "Erro durante clonagem:\n");
        pt.put("log.cancel.req",        "[USUARIO] Cancelamento solicitado...");
        pt.put("log.pausing",           "[USUARIO] Pausando...");
        pt.put("log.resuming",          "[USUARIO] Retomando...");
        // Pre-check
        pt.put("preflight.start",       "[PRE-CHECK] Verificando acesso à origem...");
        // %.1f needs a floating-point argument such as a Double. An Integer here makes
        // String.format throw IllegalFormatConversionException. The value is rounded to one
        // decimal, so 85.26 shows as 85.3. The decimal separator follows the JVM's default format
        // locale, not the current field, so it can appear as a comma.
        pt.put("preflight.ok",          "[PRE-CHECK] ✅ Origem acessível — leitura: %.1f MB/s  |  tamanho: %s");
        pt.put("preflight.fail",        "[PRE-CHECK] ❌ Origem inacessível: ");
        pt.put("err.preflight.title",   "Erro de Acesso");
        // Ends with "Detalhe: " after a blank line, so the error detail is appended at the end of
        // the dialog text.
        pt.put("err.preflight.msg",     "Não foi possível acessar a origem.\nVerifique se o disco/arquivo está disponível e se você tem permissão de leitura.\n\nDetalhe: ");
        pt.put("status.preflight",      "Verificando acesso...");
        // Navegação lateral
        pt.put("side.apps",             "Aplicações");
        pt.put("side.tools",            "Ferramentas");
        pt.put("side.manuals",          "Manuais");
        pt.put("side.item.clone",       "Clonar Disco");
        pt.put("side.item.image",       "Criar Imagem");
        pt.put("side.item.restore",     "Restaurar Imagem");
        pt.put("side.item.verify",      "Verificar Hash");
        pt.put("side.item.history",     "Histórico");
        pt.put("side.item.about",       "Sobre");
        pt.put("side.item.help",        "Ajuda");

        // The Portuguese map is registered before the English one is built. The two maps are
        // independent HashMaps.
        DICT.put(LOC_PT, pt);

        // ── English (en) ───────────────────────────────────────────────────
        Map<String, String> en = new HashMap<>();

        // Main window
        en.put("app.title",           "CloneHD — Disk Cloner");
        en.put("header.sub",          "Disk Cloner — Block by Block");
        en.put("footer",              "Created by Marta Q. Souza  •  CloneHD v2.1  •  Java 8+");

        // Panels
        en.put("section.disks",       "Disk Selection");
        en.put("section.options",     "Clone Options");
        en.put("section.progress",    "Progress");
        en.put("section.history",     "Operation History");

        // Disk labels
        en.put("label.origin",        "Source:");
        en.put("label.destination",   "Destination:");
        en.put("label.block",         "Read block:");
        en.put("label.hash",          "Verify hash:");
        en.put("label.ignore.bad",    "Ignore bad sectors");
        en.put("label.dryrun",        "Dry-run (no write)");

        // Progress labels
        en.put("label.total",         "Total: ");
        en.put("label.copied",        "Copied: ");
        en.put("label.speed",         "Spd: ");
        en.put("label.eta",           "ETA: ");

        // Buttons
        en.put("btn.start",           "▶  Start Clone");
        en.put("btn.cancel",          "■  Cancel");
        en.put("btn.pause",           "⏸  Pause");
        en.put("btn.resume",          "▶  Resume");
        en.put("btn.verify",          "🔍 Show Hash");
        en.put("btn.save.log",        "💾 Save Log");
        en.put("btn.refresh",         "↺ Refresh");
        en.put("btn.browse",          "📁 Save As...");
        en.put("btn.browse.src",      "📁 Open .img...");
        en.put("btn.history",         "📋 History");

        // Clone modes
        en.put("mode.disk.disk",      "Disk → Disk");
        en.put("mode.disk.img",       "Disk → .img file");
        en.put("mode.img.disk",       ".img file → Disk");

        // Status
        en.put("status.ready",        "Ready to clone.");
        en.put("status.cloning",      "Cloning...");
        en.put("status.verifying",    "Verifying destination (reread)...");
        en.put("status.cancelled",    "Cancelled by user.");
        en.put("status.paused",       "Paused.");
        en.put("status.completed",    "✅ Clone completed successfully!");
        en.put("status.loading.disks","Loading disks...");

        // Warnings
        en.put("warning.data.loss",   "⚠️  WARNING: ALL DATA ON DESTINATION WILL BE OVERWRITTEN!");
        en.put("confirm.close",       "Clone in progress. Cancel and exit?");
        en.put("confirm.overwrite",   "File already exists. Overwrite?");
        en.put("confirm.overwrite.title", "Overwrite?");

        // Disk list and log
        en.put("disk.none",           "No disk found (run as Admin)");
        en.put("disk.loading",        "Loading...");
        en.put("log.init",            "=== CloneHD v2.1 — Operation Log ===");
        en.put("log.no.disks",        "[WARN] No disk detected. Run as Administrator/root.");
        en.put("log.disk.count",      "[INFO] %d disk(s) found.");
        en.put("log.listing",         "[INFO] Listing available disks...");
        en.put("log.persistent",      "[INFO] Persistent log: ");

        // Dialogs
        en.put("dlg.save.img.title",  "Save .img image as...");
        en.put("dlg.open.img.title",  "Open .img image...");
        en.put("dlg.img.default",     "backup.img");
        en.put("dlg.hash.title",      "Hash Verification");
        en.put("dlg.hash.none",       "No hash available. Run a clone with verification enabled.");
        en.put("dlg.hash.src",        "Source hash:  ");
        // Padded to 14 characters like "Source hash:  " above, so the two hash values line up.
        en.put("dlg.hash.dst",        "Dest hash:    ");
        en.put("dlg.hash.ok",         "✅ HASHES MATCH — Clone is intact!");
        en.put("dlg.hash.fail",       "❌ HASHES DIFFER or destination not verified!");
        en.put("dlg.log.header",      "CloneHD — Operation Log");
        en.put("dlg.log.generated",   "Generated at: ");
        en.put("dlg.log.save.err",    "Error saving: ");
        en.put("dlg.log.saved",       "[LOG] Saved to: ");
        en.put("dlg.log.default",     "clonehd_log_");

        // Errors validation
        en.put("err.origin.invalid",  "Select a valid source disk.");
        en.put("err.dest.path.empty", "Provide the destination file path.");
        en.put("err.src.path.empty",  "Provide the source .img file path.");
        en.put("err.dest.invalid",    "Select a valid destination disk.");
        en.put("err.same.disk",       "Source and destination cannot be the same disk!");
        en.put("err.dest.smaller",    "Destination disk (%s) smaller than source (%s).");

        // History
        en.put("history.col.date",    "Date/Time");
        en.put("history.col.src",     "Source");
        en.put("history.col.dst",     "Destination");
        en.put("history.col.bytes",   "Size");
        en.put("history.col.duration","Duration");
        en.put("history.col.result",  "Result");
        en.put("history.col.hash",    "Hash");
        en.put("history.empty",       "No operations recorded.");
        en.put("history.title",       "Clone History — CloneHD");
        en.put("history.ok",          "✅ OK");
        en.put("history.fail",        "❌ Failed");
        en.put("history.cancelled",   "⚠ Cancelled");
        en.put("history.dryrun",      "🔎 Dry-run");
        // Progress labels
        en.put("progress.phase.clone",  "Cloning");
        en.put("progress.phase.verify", "Verifying");
        en.put("progress.waiting",      "Waiting...");
        en.put("progress.cancelled",    "Cancelled");
        en.put("progress.error",        "Error!");
        en.put("progress.dryrun.ok",    "100% — Dry-run OK!");
        en.put("progress.clone.ok",     "100% — Completed!");

        // Dialogs erros
        en.put("confirm.clone.title",   "Confirm");
        en.put("err.clone.title",       "Error");
        en.put("err.clone.msg",         "Error during clone:\n");
        en.put("log.cancel.req",        "[USER] Cancel requested...");
        en.put("log.pausing",           "[USER] Pausing...");
        en.put("log.resuming",          "[USER] Resuming...");
        // Pre-check
        en.put("preflight.start",       "[PRE-CHECK] Verifying source access...");
        // This entry keeps the same placeholder count, types and order as the pt_BR one (%.1f,
        // then %s). That lets one t(key, args) call format correctly in either language.
        en.put("preflight.ok",          "[PRE-CHECK] ✅ Source accessible — read speed: %.1f MB/s  |  size: %s");
        en.put("preflight.fail",        "[PRE-CHECK] ❌ Source inaccessible: ");
        en.put("err.preflight.title",   "Access Error");
        en.put("err.preflight.msg",     "Could not access the source.\nCheck if the disk/file is available and you have read permission.\n\nDetail: ");
        en.put("status.preflight",      "Verifying access...");
        // Side navigation
        en.put("side.apps",             "Applications");
        en.put("side.tools",            "Tools");
        en.put("side.manuals",          "Manuals");
        en.put("side.item.clone",       "Clone Disk");
        en.put("side.item.image",       "Create Image");
        en.put("side.item.restore",     "Restore Image");
        en.put("side.item.verify",      "Verify Hash");
        en.put("side.item.history",     "History");
        en.put("side.item.about",       "About");
        en.put("side.item.help",        "Help");

        // From here on, DICT holds exactly the two entries registered in this block.
        DICT.put(LOC_EN, en);
    }

    /** Seleciona o locale ativo ("pt_BR" ou "en"). */
    public static void setLocale(String locale) {
        // Codes without a registered map are ignored and the current language is kept. That
        // includes "pt", "en_US" and null (HashMap.containsKey(null) is false because no null key
        // is stored).
        if (DICT.containsKey(locale)) current = locale;
    }

    /** Retorna o locale ativo. */
    public static String getLocale() { return current; }

    /**
     * Retorna a string localizada para a chave informada.
     * Se o locale atual não tiver dicionário, usa o português.
     * Se a chave não existir, retorna a própria chave.
     *
     * @param key  chave do dicionário
     */
    public static String t(String key) {
        // current only ever holds LOC_PT or LOC_EN, and both are registered, so with these
        // setters the null branch never runs.
        Map<String, String> loc = DICT.get(current);
        if (loc == null) loc = DICT.get(LOC_PT);
        // A null result here means only that the active map lacks the key.
        String val = loc.get(key);
        // Falling back to the key keeps callers from receiving null. For example,
        // t("chave.que.nao.existe") returns "chave.que.nao.existe", and MessagesTest uses this
        // equality to detect missing keys.
        return (val != null) ? val : key;
    }

    /**
     * Retorna a string localizada formatada via String.format.
     * Exemplo: Messages.t("log.disk.count", 3) → "[INFO] 3 disco(s) encontrado(s)."
     */
    public static String t(String key, Object... args) {
        // The looked-up text is used as the format string. When the key is missing, the key itself
        // is formatted. Extra arguments are ignored, while too few for the placeholders make
        // String.format throw MissingFormatArgumentException. Example: t("log.disk.count", 3) in
        // English gives "[INFO] 3 disk(s) found."
        return String.format(t(key), args);
    }

    /** Detecta o locale do sistema automaticamente e seleciona o dicionário correspondente. */
    public static void autoSelectLocale() {
        // The JVM default is read each time this method is called, not at class load. A later
        // Locale.setDefault takes effect only after another call.
        Locale sys = Locale.getDefault();
        // Only the language part is compared, so en_US and en_GB both select English. Every other
        // language, such as es or fr, falls through to Portuguese.
        if (sys != null && sys.getLanguage().equalsIgnoreCase("en")) {
            current = LOC_EN;
        } else {
            // Assigned directly without a DICT check because both constants are registered in the
            // static initializer.
            current = LOC_PT;
        }
    }
}
