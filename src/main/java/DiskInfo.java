/**
 * Descrição de um disco físico disponível para clonagem.
 *
 * Imutável, com defaults defensivos para campos nulos.
 */
public final class DiskInfo {

    /** Sentinel string usado quando não há disco válido. */
    public static final String SENTINEL_NONE = "\u2014";  // —

    public final String caminho;   // /dev/sdb  ou  \\.\PhysicalDrive1
    public final String modelo;
    public final long   tamanho;   // bytes

    public DiskInfo(String caminho, String modelo, long tamanho) {
        // Defaults defensivos — nunca criamos DiskInfo com campos null
        this.caminho  = caminho  == null ? SENTINEL_NONE : caminho;
        // A null model becomes "?", so toString never prints "null".
        this.modelo   = modelo   == null ? "?"           : modelo;
        // A negative size is clamped to 0. For example, -5 is stored as 0.
        this.tamanho  = Math.max(0, tamanho);
    }

    /** Indica se este DiskInfo representa um disco válido para clonagem. */
    public boolean isValid() {
        // A path equal to the sentinel, which is what none() produces, is reported as not valid.
        return caminho != null
            && !caminho.isEmpty()
            && !SENTINEL_NONE.equals(caminho);
    }

    /** Factory para representar "nenhum disco selecionado". */
    public static DiskInfo none(String fallbackModelo) {
        // The size is always 0 and the path is the sentinel, so isValid() returns false for the
        // result.
        return new DiskInfo(SENTINEL_NONE, fallbackModelo, 0);
    }

    /** Renderização compacta para comboboxes e logs. */
    @Override public String toString() {
        // For example, the path /dev/sdb with size 1073741824 renders as "/dev/sdb  —  modelo
        // [1.00 GB]".
        return caminho + "  —  " + modelo + "  [" + Formatters.bytes(tamanho) + "]";
    }
}
