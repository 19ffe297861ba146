/*
 * Builds and runs a Swing window that copies a disk to a disk, a disk to an image file, or an
 * image file to a disk, handing the work itself to CloneEngine. The constructor installs a themed
 * look and feel, then builds the header, the centre cards, the log and the footer, lists disks in
 * a SwingWorker and syncs the mode cards. Start turns the form into CloneEngine.Options, asks for
 * confirmation, then runs preflight and execute on a worker thread. The inner UIListener receives
 * engine callbacks and moves every widget change onto the event thread with invokeLater. Volatile
 * fields (active flag, phase, hashes) are the state shared between that worker and the event
 * thread, and setOperacaoAtiva switches the buttons at the start and end of a run. Extra dialogs
 * show the operation history and the hash comparison, and save the on-screen log to a file.
 */
import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.table.DefaultTableModel;

/**
 * Aplicação desktop “CloneHD”: clonagem e imagens de disco com
 * motor {@link CloneEngine} (pré‑voo, verificação, dry‑run, histórico).
 */
public class CloneHD extends JFrame {

    /**
     * Used in this class only to report a failure while installing the look and feel, which is
     * otherwise swallowed.
     */
    private static final Logger LOG = Logger.getLogger("CloneHD");

    /**
     * Palette shared by the Metal theme, COLOR_MAP, the custom paintComponent overrides, the
     * buttons and DiskRenderer. These are static finals initialised before the static block that
     * fills COLOR_MAP, so that map never holds a null colour.
     */
    static final Color BG         = new Color(0x9B, 0x16, 0x16);
    static final Color BG_DARK    = new Color(0x50, 0x06, 0x06);
    static final Color PANEL      = new Color(0x69, 0x0C, 0x0C);
    static final Color SIDEBAR    = new Color(0xAF, 0x1C, 0x1C);
    static final Color SIDEBAR_HEAD =new Color(0x5A, 0x0A, 0x0A);
    static final Color CARD       = new Color(0xFA, 0xF0, 0xDA);
    static final Color CARD_STRIPE= new Color(0xEE, 0xDF, 0xC3);
    static final Color BORDER_C   = new Color(0x5A, 0x08, 0x08);
    static final Color ACCENT     = new Color(0xC8, 0x1E, 0x1E);
    static final Color ACCENT2    = new Color(0x82, 0x05, 0x05);
    static final Color GREEN      = new Color(0x23, 0x7D, 0x28);
    static final Color RED_C      = new Color(0xD7, 0x19, 0x19);
    static final Color ORANGE     = new Color(0xD2, 0x6E, 0x14);
    static final Color TEXT       = new Color(0x37, 0x1C, 0x1C);
    static final Color SUBTEXT    = new Color(0x73, 0x46, 0x46);
    static final Color CHROME_TEXT= new Color(0xFF, 0xF8, 0xE8);
    static final Color CHROME_SUB = new Color(0xF0, 0xD7, 0xBE);
    static final Color LOG_BG    = new Color(0x28, 0x12, 0x12);

    /**
     * Both combos hold DiskInfo items and sit in the "disk" card of their row. In image modes the
     * matching text field in the "img" card is read instead.
     */
    private JComboBox<DiskInfo> cbOrigem, cbDestino;
    private JRadioButton rbDiskDisk, rbDiskImg, rbImgDisk;
    private JTextField   tfImagemDst, tfImagemSrc;
    private JPanel       origemCardPanel, destinoCardPanel;
    private JButton      btnBrowseDst, btnBrowseSrc;
    private JButton      btnIniciar, btnCancelar, btnPausar, btnAtualizar;
    private JButton      btnSalvarLog, btnVerificar, btnHistorico;
    private JPanel       origemRight;
    private JProgressBar progressBar;
    private JLabel       lblStatus, lblVelocidade, lblETA, lblCopiado, lblTamanhoTotal;
    private JTextArea    logArea;
    private JCheckBox    chkVerificar;
    private JCheckBox    chkIgnorarBadSectors;
    private JCheckBox    chkDryRun;
    private JComboBox<String>  cbHash;
    private JSpinner     spBloco;

    /**
     * One engine instance serves every run, so the pause, resume and cancel buttons reach the same
     * object the worker thread is executing on.
     */
    private final CloneEngine engine = new CloneEngine();
    /**
     * Thread of the most recent run. tentarSair joins it for a bounded time on exit.
     */
    private volatile Thread workerThread;
    /**
     * Written by onStart from the engine callback thread. Volatile so a read on the event thread
     * sees the latest total.
     */
    private volatile long   totalBytes = 0;
    /**
     * Hashes of the last completed run, never null (null results are stored as ""). An empty
     * source hash keeps the Verify button disabled and makes mostrarResultadoHash show its warning
     * instead of a comparison.
     */
    private volatile String hashOrigem = "", hashDestino = "";
    /**
     * True between the start of a run and the worker's final invokeLater. tentarSair reads it to
     * decide whether closing needs confirmation and a cancel.
     */
    private volatile boolean operacaoAtiva = false;
    /**
     * Last phase reported by the engine. alternarPausa reads it to restore the right status text
     * on resume, and the progress callbacks read it to label the bar and the bad-sector status.
     */
    private volatile CloneEngine.Phase currentPhase = CloneEngine.Phase.PREPARING;

    public CloneHD() {
        // The locale is chosen in main, before the first Messages.t call. The look and feel must
        // be installed before any component is created, because components pick up UI defaults
        // when they are built.
        configurarLookAndFeel();

        // The close operation is set to do nothing so that every close request goes through
        // tentarSair, which can confirm and cancel a running copy first.
        setTitle(Messages.t("app.title") + "  |  Autor Exemplo");
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) { tentarSair(); }
        });
        // The preferred size is larger than the minimum so the cards, info grid and log all fit
        // when the window opens. Below the minimum the card rows would be clipped.
        setSize(960, 780);
        setMinimumSize(new Dimension(860, 680));
        setLocationRelativeTo(null);
        getContentPane().setBackground(BG);
        setLayout(new BorderLayout(0, 0));

        add(criarHeader(),  BorderLayout.NORTH);
        add(criarCentro(),  BorderLayout.CENTER);
        add(criarRodape(),  BorderLayout.SOUTH);

        // This must come after the builders above, because it fills cbOrigem and cbDestino and
        // disables btnAtualizar, which are created inside criarCentro. atualizarModoDestino then
        // shows the cards that match the default disk-to-disk radio button.
        atualizarDiscos();
        atualizarModoDestino();
        setVisible(true);
    }

    // =========================================================================
    // L&F
    // =========================================================================
    private void configurarLookAndFeel() {
        // The theme has to be set before creating MetalLookAndFeel, because Metal reads the
        // current theme when it installs its defaults. Any failure is only logged, so the window
        // is still built with whatever look and feel is active.
        try {
            MetalLookAndFeel.setCurrentTheme(
                new DefaultMetalTheme() {
                    @Override public ColorUIResource getWindowBackground()
                        { return new ColorUIResource(BG); }
                    @Override public ColorUIResource getMenuBackground()
                        { return new ColorUIResource(PANEL); }
                    @Override public ColorUIResource getControl()
                        { return new ColorUIResource(CARD); }
                    @Override public ColorUIResource getControlHighlight()
                        { return new ColorUIResource(ACCENT); }
                    @Override public ColorUIResource getPrimaryControl()
                        { return new ColorUIResource(ACCENT); }
                    @Override public ColorUIResource getControlDarkShadow()
                        { return new ColorUIResource(BORDER_C); }
                });
            UIManager.setLookAndFeel(new MetalLookAndFeel());
            // Each pair maps a UIManager key to a palette name that is looked up in COLOR_MAP.
            // Every name used here is present in the map; getOrDefault would fall back to TEXT for
            // a name that is not.
            for (String[] pair : new String[][]{
                {"ComboBox.background","CARD"},{"ComboBox.foreground","TEXT"},
                {"List.background","CARD"},{"List.foreground","TEXT"},
                {"PopupMenu.background","CARD"},{"MenuItem.background","CARD"},
                {"MenuItem.foreground","TEXT"},{"Spinner.background","CARD"},
                {"Spinner.foreground","TEXT"},{"TextField.background","CARD"},
                {"TextField.foreground","TEXT"},{"CheckBox.background","PANEL"},
                {"CheckBox.foreground","TEXT"},{"RadioButton.background","PANEL"},
                {"RadioButton.foreground","TEXT"},{"ProgressBar.background","CARD"},
                {"ProgressBar.foreground","ACCENT"}
            }) UIManager.put(pair[0], COLOR_MAP.getOrDefault(pair[1], TEXT));
            // Selection and caret colours are set directly with palette constants rather than
            // going through the name table.
            UIManager.put("ComboBox.selectionBackground", ACCENT);
            UIManager.put("ComboBox.selectionForeground", Color.WHITE);
            UIManager.put("List.selectionBackground",     ACCENT);
            UIManager.put("TextField.caretForeground",    ACCENT);
        } catch (Exception e) { LOG.log(Level.WARNING, "Falha configurando L&F", e); }
    }

    /**
     * Name-to-colour table used only by the UIManager loop in configurarLookAndFeel. It is filled
     * in a static initializer, so it is complete before any constructor can call that method.
     */
    private static final Map<String,Color> COLOR_MAP = new HashMap<>();
    static {
        COLOR_MAP.put("BG",BG); COLOR_MAP.put("PANEL",PANEL);
        COLOR_MAP.put("CARD",CARD); COLOR_MAP.put("TEXT",TEXT);
        COLOR_MAP.put("ACCENT",ACCENT); COLOR_MAP.put("SIDEBAR",SIDEBAR);
        COLOR_MAP.put("CHROME_TEXT",CHROME_TEXT);
    }

    // =========================================================================
    // HEADER
    // =========================================================================
    private JPanel criarHeader() {
        // Header painted by hand: a vertical gradient from a light red at the top to BG_DARK at
        // the bottom, plus a white gloss over the top third whose alpha fades from 50 to 0.
        // Drawing on a copy of the Graphics and disposing it keeps the rendering hint from leaking
        // into child painting.
        JPanel p = new JPanel(new BorderLayout()) {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(new GradientPaint(0,0,new Color(0xAA,0x19,0x19),0,getHeight(),BG_DARK));
                g2.fillRect(0,0,getWidth(),getHeight());
                g2.setPaint(new GradientPaint(0,0,new Color(0xFF,0xFF,0xFF,50),
                    0,getHeight()/3,new Color(0xFF,0xFF,0xFF,0)));
                g2.fillRect(0,0,getWidth(),getHeight()/3);
                g2.dispose();
            }
        };
        p.setOpaque(true);
        p.setBorder(BorderFactory.createMatteBorder(0,0,3,0,BG_DARK));
        // A width of 0 is harmless because BorderLayout.NORTH stretches the header to the frame
        // width; only the height of 84 matters.
        p.setPreferredSize(new Dimension(0, 84));

        // Left column stacks the app name over the translated subtitle. The empty border gives it
        // a 22-pixel gap from the edge.
        JPanel left = new JPanel();
        left.setOpaque(false);
        left.setLayout(new BoxLayout(left, BoxLayout.Y_AXIS));
        left.setBorder(new EmptyBorder(10, 22, 10, 0));
        JLabel lblApp = new JLabel("\uD83D\uDCBE  CloneHD");
        lblApp.setFont(new Font("Segoe UI", Font.BOLD, 34));
        lblApp.setForeground(CHROME_TEXT);
        JLabel lblSub = new JLabel(Messages.t("header.sub"));
        lblSub.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        lblSub.setForeground(CHROME_SUB);
        left.add(lblApp);
        left.add(Box.createVerticalStrut(2));
        left.add(lblSub);

        // The vertical glue above and below centres the two right-aligned labels within the header
        // height.
        JPanel right = new JPanel();
        right.setOpaque(false);
        right.setLayout(new BoxLayout(right, BoxLayout.Y_AXIS));
        right.setBorder(new EmptyBorder(0, 0, 0, 22));
        JLabel lblAutor = new JLabel("Autor Exemplo");
        lblAutor.setFont(new Font("Segoe UI", Font.BOLD, 14));
        lblAutor.setForeground(CHROME_TEXT);
        lblAutor.setAlignmentX(Component.RIGHT_ALIGNMENT);
        JLabel lblVer = new JLabel("v2.1  |  Java 8+");
        lblVer.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        lblVer.setForeground(CHROME_SUB);
        lblVer.setAlignmentX(Component.RIGHT_ALIGNMENT);
        right.add(Box.createVerticalGlue());
        right.add(lblAutor);
        right.add(Box.createVerticalStrut(3));
        right.add(lblVer);
        right.add(Box.createVerticalGlue());

        p.add(left,  BorderLayout.WEST);
        p.add(right, BorderLayout.EAST);
        return p;
    }

    // =========================================================================
    // CENTRO
    // =========================================================================
    private JPanel criarCentro() {
        // The sidebar goes WEST, and the content panel in CENTER takes the remaining space.
        JPanel p = new JPanel(new BorderLayout(0,0));
        p.setBackground(BG);
        p.add(criarSidebar(), BorderLayout.WEST);

        JPanel content = new JPanel(new BorderLayout(0,0));
        content.setBackground(BG);
        content.setBorder(new EmptyBorder(14, 14, 0, 14));

        // The three cards are stacked top to bottom with 10-pixel struts between them, and the
        // stack is placed NORTH so it keeps its preferred height. The log in CENTER takes all
        // remaining vertical space.
        JPanel top = new JPanel();
        top.setLayout(new BoxLayout(top, BoxLayout.Y_AXIS));
        top.setBackground(BG);
        top.add(criarCardDiscos());
        top.add(Box.createVerticalStrut(10));
        top.add(criarCardOpcoes());
        top.add(Box.createVerticalStrut(10));
        top.add(criarCardProgresso());

        content.add(top,        BorderLayout.NORTH);
        content.add(criarLog(), BorderLayout.CENTER);
        p.add(content, BorderLayout.CENTER);
        return p;
    }

    // =========================================================================
    // SIDEBAR
    // =========================================================================
    private JPanel criarSidebar() {
        // Sidebar background is a horizontal gradient from SIDEBAR to a darker red, with a 2-pixel
        // translucent black strip on the right edge that acts as a divider from the content area.
        JPanel p = new JPanel() {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(new GradientPaint(0,0,SIDEBAR,getWidth(),0,new Color(0x8C,0x12,0x12)));
                g2.fillRect(0,0,getWidth(),getHeight());
                g2.setColor(new Color(0,0,0,60));
                g2.fillRect(getWidth()-2,0,2,getHeight());
                g2.dispose();
            }
        };
        p.setOpaque(true);
        p.setLayout(new BoxLayout(p, BoxLayout.Y_AXIS));
        // Only the width of 210 counts here; BorderLayout.WEST gives the sidebar the full height.
        p.setPreferredSize(new Dimension(210, 0));
        p.setBorder(new EmptyBorder(14,0,14,0));

        // The entries are display labels grouped under three headers. Only the clone item is built
        // with active=true, so it alone gets the bold, opaque highlighted look.
        p.add(sidebarHeader(Messages.t("side.apps")));
        p.add(sidebarItem("\uD83D\uDCBE  " + Messages.t("side.item.clone"), true));
        p.add(sidebarItem("\uD83D\uDCC1  " + Messages.t("side.item.image"), false));
        p.add(sidebarItem("\uD83D\uDD04  " + Messages.t("side.item.restore"), false));
        p.add(Box.createVerticalStrut(12));
        p.add(sidebarHeader(Messages.t("side.tools")));
        p.add(sidebarItem("\uD83D\uDD0D  " + Messages.t("side.item.verify"), false));
        p.add(sidebarItem("\uD83D\uDCCA  " + Messages.t("side.item.history"), false));
        p.add(Box.createVerticalStrut(12));
        p.add(sidebarHeader(Messages.t("side.manuals")));
        p.add(sidebarItem("\u2139  " + Messages.t("side.item.about"), false));
        p.add(sidebarItem("\uD83D\uDCD6  " + Messages.t("side.item.help"), false));
        // The glue at the end absorbs extra height so the items stay packed at the top.
        p.add(Box.createVerticalGlue());
        return p;
    }

    /**
     * Section header label: text in upper case with a leading space on a dark opaque band. The
     * maximum width of Integer.MAX_VALUE lets BoxLayout stretch it across the sidebar while the
     * height stays capped at 26.
     */
    private JLabel sidebarHeader(String text) {
        JLabel l = new JLabel(" " + text.toUpperCase());
        l.setFont(new Font("Segoe UI", Font.BOLD, 13));
        l.setForeground(CHROME_SUB);
        l.setOpaque(true);
        l.setBackground(SIDEBAR_HEAD);
        l.setBorder(new EmptyBorder(6, 12, 6, 8));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        l.setMaximumSize(new Dimension(Integer.MAX_VALUE, 26));
        return l;
    }

    /**
     * Non-active items stay transparent so the sidebar gradient shows through. The active one is
     * opaque with its own background colour. The 32-pixel height cap keeps BoxLayout from
     * stretching items vertically.
     */
    private JLabel sidebarItem(String text, boolean active) {
        JLabel l = new JLabel(text);
        l.setFont(new Font("Segoe UI", active ? Font.BOLD : Font.PLAIN, 14));
        l.setForeground(active ? Color.WHITE : CHROME_TEXT);
        l.setOpaque(active);
        if (active) l.setBackground(new Color(0xD7,0x37,0x37));
        l.setBorder(new EmptyBorder(8, 18, 8, 8));
        l.setAlignmentX(Component.LEFT_ALIGNMENT);
        l.setMaximumSize(new Dimension(Integer.MAX_VALUE, 32));
        return l;
    }

    // =========================================================================
    // CARD DISCOS
    // =========================================================================
    private JPanel criarCardDiscos() {
        // criarCard returns a NeroCard whose add calls are routed into its body panel, so the
        // card.add calls below fill the body under the title header.
        JPanel card = criarCard(Messages.t("section.disks"));

        cbOrigem = new JComboBox<>();
        cbOrigem.setRenderer(new DiskRenderer());
        configurarTooltipDisco(cbOrigem);

        tfImagemSrc = new JTextField();
        estilizarTextField(tfImagemSrc);

        btnBrowseSrc = botao(Messages.t("btn.browse.src"), ACCENT);
        btnBrowseSrc.setPreferredSize(new Dimension(150, 30));
        btnBrowseSrc.addActionListener(e -> escolherArquivoOrigem());

        // The "disk" and "img" card names must match the strings used in atualizarModoDestino.
        // That method flips these cards depending on which mode radio button is selected.
        origemCardPanel = new JPanel(new CardLayout());
        origemCardPanel.setBackground(CARD);
        origemCardPanel.add(cbOrigem,     "disk");
        origemCardPanel.add(tfImagemSrc,  "img");

        btnAtualizar = botao(Messages.t("btn.refresh"), ACCENT2);
        btnAtualizar.setPreferredSize(new Dimension(120, 30));
        btnAtualizar.addActionListener(e -> atualizarDiscos());

        JPanel linhaOrigem = new JPanel(new BorderLayout(8, 0));
        linhaOrigem.setBackground(CARD);
        JLabel lblO = label(Messages.t("label.origin"), ACCENT, Font.BOLD, 13);
        lblO.setPreferredSize(new Dimension(150, 28));
        linhaOrigem.add(lblO, BorderLayout.WEST);
        linhaOrigem.add(origemCardPanel, BorderLayout.CENTER);

        // The control to the right of the origin row is switched together with origemCardPanel. It
        // shows Refresh when the origin is a disk and Browse when the origin is an image file.
        origemRight = new JPanel(new CardLayout());
        origemRight.setBackground(CARD);
        origemRight.add(btnAtualizar, "disk");
        origemRight.add(btnBrowseSrc, "img");
        linhaOrigem.add(origemRight, BorderLayout.EAST);

        JPanel linhaModo = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 4));
        linhaModo.setBackground(CARD);
        // The ButtonGroup makes the three modes mutually exclusive. Each button re-runs
        // atualizarModoDestino when clicked so the origin and destination cards follow the mode.
        ButtonGroup bg = new ButtonGroup();
        rbDiskDisk = radioBtn(Messages.t("mode.disk.disk"), true);
        rbDiskImg  = radioBtn(Messages.t("mode.disk.img"),  false);
        rbImgDisk  = radioBtn(Messages.t("mode.img.disk"),  false);
        for (JRadioButton rb : new JRadioButton[]{rbDiskDisk,rbDiskImg,rbImgDisk}) {
            bg.add(rb); linhaModo.add(rb);
            linhaModo.add(Box.createHorizontalStrut(20));
            rb.addActionListener(e -> atualizarModoDestino());
        }

        cbDestino = new JComboBox<>();
        cbDestino.setRenderer(new DiskRenderer());
        configurarTooltipDisco(cbDestino);

        tfImagemDst = new JTextField();
        estilizarTextField(tfImagemDst);

        btnBrowseDst = botao(Messages.t("btn.browse"), ACCENT);
        btnBrowseDst.setPreferredSize(new Dimension(150, 30));
        btnBrowseDst.addActionListener(e -> escolherArquivoDestino());

        // Same "disk"/"img" card scheme as the origin row. Here the browse button is not a card;
        // atualizarModoDestino shows or hides it with setVisible.
        destinoCardPanel = new JPanel(new CardLayout());
        destinoCardPanel.setBackground(CARD);
        destinoCardPanel.add(cbDestino,   "disk");
        destinoCardPanel.add(tfImagemDst, "img");

        JPanel linhaDestino = new JPanel(new BorderLayout(8, 0));
        linhaDestino.setBackground(CARD);
        JLabel lblD = label(Messages.t("label.destination"), GREEN, Font.BOLD, 13);
        lblD.setPreferredSize(new Dimension(150, 28));
        linhaDestino.add(lblD, BorderLayout.WEST);
        linhaDestino.add(destinoCardPanel, BorderLayout.CENTER);
        linhaDestino.add(btnBrowseDst, BorderLayout.EAST);

        JLabel lblAv = new JLabel(Messages.t("warning.data.loss"));
        lblAv.setFont(new Font("Segoe UI", Font.BOLD, 13));
        lblAv.setForeground(RED_C);

        card.add(linhaOrigem);
        card.add(Box.createVerticalStrut(8));
        card.add(linhaModo);
        card.add(Box.createVerticalStrut(4));
        card.add(linhaDestino);
        card.add(Box.createVerticalStrut(8));
        card.add(lblAv);
        return card;
    }

    private JRadioButton radioBtn(String text, boolean sel) {
        JRadioButton rb = new JRadioButton(text, sel);
        rb.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        rb.setForeground(TEXT);
        rb.setBackground(CARD);
        return rb;
    }

    private void estilizarTextField(JTextField tf) {
        tf.setBackground(Color.WHITE);
        tf.setForeground(TEXT);
        tf.setCaretColor(ACCENT);
        tf.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(BORDER_C),
            new EmptyBorder(3, 6, 3, 6)));
    }

    /**
     * A JComboBox fires ItemEvents for both deselect and select, so only SELECTED updates the
     * tooltip. A placeholder or otherwise invalid DiskInfo clears it, so no path or size is shown
     * for "loading" or "none" entries.
     */
    private void configurarTooltipDisco(JComboBox<DiskInfo> cb) {
        cb.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                DiskInfo d = (DiskInfo) e.getItem();
                if (d != null && d.isValid())
                    cb.setToolTipText(d.caminho + "  \u2014  " + d.modelo +
                        "  [" + Formatters.bytes(d.tamanho) + "]");
                else cb.setToolTipText(null);
            }
        });
    }

    // =========================================================================
    // CARD OPCOES
    // =========================================================================
    private JPanel criarCardOpcoes() {
        JPanel card = criarCard(Messages.t("section.options"));
        JPanel linha = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 0));
        linha.setBackground(CARD);

        linha.add(label(Messages.t("label.block"), TEXT, Font.PLAIN, 12));
        // Block size in MB: default 4, range 1 to 64, step 1. validarEntrada multiplies the value
        // by Formatters.MB to get the byte count passed to the engine.
        spBloco = new JSpinner(new SpinnerNumberModel(4, 1, 64, 1));
        spBloco.setPreferredSize(new Dimension(70, 28));
        ((JSpinner.DefaultEditor)spBloco.getEditor()).getTextField().setBackground(Color.WHITE);
        ((JSpinner.DefaultEditor)spBloco.getEditor()).getTextField().setForeground(TEXT);
        linha.add(spBloco);
        linha.add(label("MB", SUBTEXT, Font.PLAIN, 12));

        linha.add(Box.createHorizontalStrut(10));
        linha.add(label(Messages.t("label.hash"), TEXT, Font.PLAIN, 12));
        // Checkbox with an empty text, placed right after the hash label. When it is checked,
        // validarEntrada sets verifyHash, and cbHash chooses the digest.
        chkVerificar = new JCheckBox("", true);
        chkVerificar.setBackground(CARD);
        linha.add(chkVerificar);
        // These are standard Java digest names. The selected string is passed to the engine
        // unchanged as hashAlgo, with SHA-256 as the default.
        cbHash = new JComboBox<>(new String[]{"MD5", "SHA-1", "SHA-256"});
        cbHash.setSelectedItem("SHA-256");
        cbHash.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        cbHash.setBackground(Color.WHITE);
        cbHash.setForeground(TEXT);
        cbHash.setPreferredSize(new Dimension(100, 28));
        linha.add(cbHash);

        linha.add(Box.createHorizontalStrut(10));
        chkIgnorarBadSectors = new JCheckBox(Messages.t("label.ignore.bad"), true);
        chkIgnorarBadSectors.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        chkIgnorarBadSectors.setBackground(CARD);
        chkIgnorarBadSectors.setForeground(TEXT);
        linha.add(chkIgnorarBadSectors);

        linha.add(Box.createHorizontalStrut(10));
        // Off by default. When checked, opts.dryRun is set, and the confirmation dialog and the
        // completion message switch to their read-only wording.
        chkDryRun = new JCheckBox(Messages.t("label.dryrun"), false);
        chkDryRun.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        chkDryRun.setBackground(CARD);
        chkDryRun.setForeground(ORANGE);
        chkDryRun.setToolTipText("Lê a origem sem escrever no destino (ideal para validar antes de clonar).");
        linha.add(chkDryRun);

        card.add(linha);
        return card;
    }

    // =========================================================================
    // CARD PROGRESSO
    // =========================================================================
    private JPanel criarCardProgresso() {
        JPanel card = criarCard(Messages.t("section.progress"));

        // Range 0 to 100 matches the percent values delivered through onTotalProgress. The painted
        // string is replaced during a run with the percent and the phase name.
        progressBar = new JProgressBar(0, 100);
        progressBar.setStringPainted(true);
        progressBar.setFont(new Font("Segoe UI", Font.BOLD, 15));
        progressBar.setForeground(ACCENT);
        progressBar.setBackground(CARD_STRIPE);
        progressBar.setBorder(BorderFactory.createLineBorder(BORDER_C));
        progressBar.setString(Messages.t("progress.waiting"));
        progressBar.setPreferredSize(new Dimension(0, 36));

        // Four equal cells; each label starts as its prefix followed by a dash and is overwritten
        // by onStart and onProgress.
        JPanel linhaInfo = new JPanel(new GridLayout(1, 4, 12, 0));
        linhaInfo.setBackground(CARD);
        lblCopiado     = infoLabel(Messages.t("label.copied") + "\u2014");
        lblTamanhoTotal= infoLabel(Messages.t("label.total") + "\u2014");
        lblVelocidade  = infoLabel(Messages.t("label.speed") + "\u2014");
        lblETA         = infoLabel(Messages.t("label.eta") + "\u2014");
        linhaInfo.add(lblCopiado);
        linhaInfo.add(lblTamanhoTotal);
        linhaInfo.add(lblVelocidade);
        linhaInfo.add(lblETA);

        lblStatus = new JLabel(Messages.t("status.ready"));
        lblStatus.setFont(new Font("Segoe UI", Font.BOLD, 15));
        lblStatus.setForeground(SUBTEXT);
        lblStatus.setHorizontalAlignment(SwingConstants.CENTER);

        JPanel linhaBotoes = new JPanel(new FlowLayout(FlowLayout.LEFT, 8, 0));
        linhaBotoes.setBackground(CARD);
        btnIniciar   = botao(Messages.t("btn.start"),  GREEN);
        btnPausar    = botao(Messages.t("btn.pause"),  ORANGE);
        btnCancelar  = botao(Messages.t("btn.cancel"), RED_C);
        btnVerificar = botao(Messages.t("btn.verify"), ACCENT2);
        btnSalvarLog = botao(Messages.t("btn.save.log"), ACCENT);
        btnHistorico = botao(Messages.t("btn.history"), ACCENT2);
        // Pause, Cancel and Verify start disabled. setOperacaoAtiva enables the first two during a
        // run, and enables Verify at the end of a run only if a source hash was produced.
        btnCancelar.setEnabled(false);
        btnPausar.setEnabled(false);
        btnVerificar.setEnabled(false);
        btnIniciar.addActionListener(e -> iniciarClonagem());
        btnCancelar.addActionListener(e -> cancelar());
        btnPausar.addActionListener(e -> alternarPausa());
        btnVerificar.addActionListener(e -> mostrarResultadoHash());
        btnSalvarLog.addActionListener(e -> salvarLog());
        btnHistorico.addActionListener(e -> mostrarHistorico());
        linhaBotoes.add(btnIniciar);
        linhaBotoes.add(btnPausar);
        linhaBotoes.add(btnCancelar);
        linhaBotoes.add(btnVerificar);
        linhaBotoes.add(btnSalvarLog);
        linhaBotoes.add(btnHistorico);

        card.add(progressBar);
        card.add(Box.createVerticalStrut(6));
        card.add(linhaInfo);
        card.add(Box.createVerticalStrut(6));
        card.add(lblStatus);
        card.add(Box.createVerticalStrut(8));
        card.add(linhaBotoes);
        return card;
    }

    // =========================================================================
    // LOG
    // =========================================================================
    private JScrollPane criarLog() {
        // Read-only output. The log method appends timestamped lines and keeps the caret at the
        // end, so the view scrolls to follow new output.
        logArea = new JTextArea();
        logArea.setEditable(false);
        logArea.setBackground(LOG_BG);
        logArea.setForeground(new Color(0x00, 0xE6, 0x64));
        logArea.setFont(new Font("Consolas", Font.PLAIN, 14));
        logArea.setCaretColor(GREEN);
        logArea.setBorder(new EmptyBorder(8, 10, 8, 10));
        logArea.setText(Messages.t("log.init") + "\n");

        JScrollPane sp = new JScrollPane(logArea);
        sp.setBorder(BorderFactory.createCompoundBorder(
            new EmptyBorder(8, 0, 0, 0),
            BorderFactory.createLineBorder(BORDER_C)));
        sp.setBackground(LOG_BG);
        sp.getVerticalScrollBar().setBackground(PANEL);
        // A preferred height of 150 is only a floor hint; the log sits in BorderLayout.CENTER and
        // grows with the window.
        sp.setPreferredSize(new Dimension(0, 150));
        return sp;
    }

    // =========================================================================
    // RODAPE
    // =========================================================================
    private JPanel criarRodape() {
        // Footer gradient from BG_DARK down to a darker red, drawn on a copy of the Graphics like
        // the header.
        JPanel p = new JPanel(new FlowLayout(FlowLayout.CENTER)) {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setPaint(new GradientPaint(0,0,BG_DARK,0,getHeight(),new Color(0x37,0x04,0x04)));
                g2.fillRect(0,0,getWidth(),getHeight());
                g2.dispose();
            }
        };
        p.setOpaque(true);
        p.setBorder(BorderFactory.createMatteBorder(2,0,0,0,ACCENT2));
        JLabel lbl = new JLabel(Messages.t("footer"));
        lbl.setFont(new Font("Segoe UI", Font.PLAIN, 14));
        lbl.setForeground(CHROME_SUB);
        p.add(lbl);
        return p;
    }

    // =========================================================================
    // MODO / CARGA DISCOS
    // =========================================================================
    private void atualizarModoDestino() {
        // Disk-to-disk leaves both flags false, so both rows show their disk combos and the
        // destination browse button is hidden. revalidate is needed because hiding the button
        // changes the layout of the destination row.
        boolean destImg  = rbDiskImg.isSelected();
        boolean origemImg= rbImgDisk.isSelected();
        CardLayout cl1 = (CardLayout) origemCardPanel.getLayout();
        cl1.show(origemCardPanel, origemImg ? "img" : "disk");
        CardLayout cl1b = (CardLayout) origemRight.getLayout();
        cl1b.show(origemRight, origemImg ? "img" : "disk");
        CardLayout cl2 = (CardLayout) destinoCardPanel.getLayout();
        cl2.show(destinoCardPanel, destImg ? "img" : "disk");
        btnBrowseDst.setVisible(destImg);
        revalidate(); repaint();
    }

    /**
     * Runs on the event thread. It clears both combos and puts one shared placeholder in each, so
     * validarEntrada rejects a start while the list is loading. Refresh stays disabled until
     * done() runs, which keeps two listings from overlapping.
     */
    private void atualizarDiscos() {
        log(Messages.t("log.listing"));
        cbOrigem.removeAllItems();
        cbDestino.removeAllItems();
        DiskInfo placeholder = DiskInfo.none(Messages.t("disk.loading"));
        cbOrigem.addItem(placeholder);
        cbDestino.addItem(placeholder);
        btnAtualizar.setEnabled(false);
        lblStatus.setText(Messages.t("status.loading.disks"));

        new SwingWorker<List<DiskInfo>, Void>() {
            @Override protected List<DiskInfo> doInBackground() {
                // Runs off the event thread. DiskService receives the log method as its logging
                // callback, which is fine from this thread because log posts its append with
                // invokeLater.
                return new DiskService(CloneHD.this::log).listDisks();
            }
            @Override protected void done() {
                try {
                    // get() rethrows any failure from doInBackground wrapped in an
                    // ExecutionException. The catch below logs only its message, and the combos
                    // then keep the loading placeholder.
                    List<DiskInfo> drives = get();
                    cbOrigem.removeAllItems();
                    cbDestino.removeAllItems();
                    if (drives.isEmpty()) {
                        log(Messages.t("log.no.disks"));
                        DiskInfo n = DiskInfo.none(Messages.t("disk.none"));
                        cbOrigem.addItem(n); cbDestino.addItem(n);
                    } else {
                        for (DiskInfo d : drives) {
                            cbOrigem.addItem(d); cbDestino.addItem(d);
                        }
                        log(Messages.t("log.disk.count", drives.size()));
                        // With two or more drives the destination defaults to the second one, so
                        // the initial selection does not fail the same-disk check in
                        // validarEntrada.
                        if (drives.size() >= 2) cbDestino.setSelectedIndex(1);
                    }
                } catch (Exception e) {
                    log("[ERRO] " + e.getMessage());
                } finally {
                    // Runs on success and on failure alike, so Refresh is always re-enabled and
                    // the loading status is always cleared.
                    btnAtualizar.setEnabled(true);
                    lblStatus.setText(Messages.t("status.ready"));
                }
            }
        }.execute();
    }

    private void escolherArquivoDestino() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.t("dlg.save.img.title"));
        chooser.setSelectedFile(new File(Messages.t("dlg.img.default")));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            String path = chooser.getSelectedFile().getAbsolutePath();
            // The ".img" suffix is checked without regard to case. For example, "backup" becomes
            // "backup.img" while "backup.IMG" is kept as is. The overwrite check below uses the
            // path after this change, so it tests the file that will actually be written.
            if (!path.toLowerCase(Locale.ROOT).endsWith(".img")) path += ".img";
            File f = new File(path);
            if (f.exists()) {
                int r = JOptionPane.showConfirmDialog(this,
                    Messages.t("confirm.overwrite") + "\n" + path,
                    Messages.t("confirm.overwrite.title"),
                    JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // If the overwrite is declined, the method returns without touching tfImagemDst,
                // so any earlier path stays in the field.
                if (r != JOptionPane.YES_OPTION) return;
            }
            tfImagemDst.setText(path);
        }
    }

    private void escolherArquivoOrigem() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle(Messages.t("dlg.open.img.title"));
        // The filter only limits what the dialog lists; a path typed into the text field is still
        // accepted as is.
        chooser.setFileFilter(new FileNameExtensionFilter(
            "Imagens de disco (*.img)", "img"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
            tfImagemSrc.setText(chooser.getSelectedFile().getAbsolutePath());
    }

    // =========================================================================
    // CLONAGEM (delegada ao CloneEngine)
    // =========================================================================
    private void iniciarClonagem() {
        // validarEntrada has already shown the error dialog when it returns null, so returning
        // quietly here is enough.
        CloneEngine.Options opts = validarEntrada();
        if (opts == null) return;
        if (!confirmarOperacao(opts)) return;
        resetarProgresso();
        log(Messages.t("log.persistent") + opts.persistentLog.getAbsolutePath());
        // The buttons are switched to their running state before the worker starts. This keeps
        // Start from being clicked twice and enables Pause and Cancel for the new run.
        setOperacaoAtiva(true);

        workerThread = new Thread(() -> {
            // Everything inside this lambda runs on the worker thread, so each widget change is
            // posted with invokeLater. log is safe to call directly because it posts its own
            // append.
            SwingUtilities.invokeLater(() -> lblStatus.setText(Messages.t("status.preflight")));
            log(Messages.t("preflight.start"));
            CloneEngine.PreflightResult pre = engine.preflight(opts);
            // A failed preflight resets the UI itself and returns before the try below, so no
            // result is added to OperationHistory for this case.
            if (!pre.accessible) {
                log(Messages.t("preflight.fail") + pre.error);
                SwingUtilities.invokeLater(() -> {
                    setOperacaoAtiva(false);
                    lblStatus.setText(Messages.t("status.ready"));
                    erro(Messages.t("err.preflight.msg") + pre.error,
                         Messages.t("err.preflight.title"));
                });
                return;
            }
            log(String.format(Messages.t("preflight.ok"), pre.readMbps,
                Formatters.bytes(pre.sizeBytes)));

            // The finally block clears the active state even when execute throws. History is
            // written only when execute returned a result, and it is written on the event thread
            // after setOperacaoAtiva(false).
            CloneEngine.Result res = null;
            try {
                res = engine.execute(opts, new UIListener());
            } finally {
                final CloneEngine.Result finalRes = res;
                SwingUtilities.invokeLater(() -> {
                    setOperacaoAtiva(false);
                    if (finalRes != null) {
                        OperationHistory.append(finalRes, opts.origem, opts.destino);
                    }
                });
            }
        }, "CloneHD-Worker");
        // A non-daemon thread keeps the JVM alive while a copy runs, even if every window is gone.
        // tentarSair ends the process with System.exit after its bounded join.
        workerThread.setDaemon(false);
        workerThread.start();
    }

    /**
     * Checks run in a fixed order (origin, destination, same device, size), and the first failure
     * shows a dialog and returns null. In image-to-disk mode the origin is the trimmed file path;
     * otherwise it is the selected DiskInfo's caminho.
     */
    private CloneEngine.Options validarEntrada() {
        String origem;
        if (rbImgDisk.isSelected()) {
            origem = tfImagemSrc.getText().trim();
            if (origem.isEmpty()) { erro(Messages.t("err.src.path.empty")); return null; }
        } else {
            DiskInfo d = (DiskInfo) cbOrigem.getSelectedItem();
            if (d == null || !d.isValid()) { erro(Messages.t("err.origin.invalid")); return null; }
            origem = d.caminho;
        }
        String destino;
        if (rbDiskImg.isSelected()) {
            destino = tfImagemDst.getText().trim();
            if (destino.isEmpty()) { erro(Messages.t("err.dest.path.empty")); return null; }
        } else {
            DiskInfo dd = (DiskInfo) cbDestino.getSelectedItem();
            if (dd == null || !dd.isValid()) { erro(Messages.t("err.dest.invalid")); return null; }
            // Compares the destination device path with origem. In image-to-disk mode origem is a
            // file path, so this test only matches when both refer to the same path string.
            if (dd.caminho.equals(origem)) { erro(Messages.t("err.same.disk")); return null; }
            DiskInfo origemDisk = rbImgDisk.isSelected() ? null : (DiskInfo) cbOrigem.getSelectedItem();
            // The size check applies only in disk-to-disk mode and only when both sizes are known
            // (greater than 0). For example, a 500 GB destination with a 1 TB origin is rejected,
            // while a destination of size 0 passes this check.
            if (!rbImgDisk.isSelected() && origemDisk != null
                && dd.tamanho > 0 && origemDisk.tamanho > 0
                && dd.tamanho < origemDisk.tamanho) {
                erro(Messages.t("err.dest.smaller",
                    Formatters.bytes(dd.tamanho), Formatters.bytes(origemDisk.tamanho)));
                return null;
            }
            destino = dd.caminho;
        }
        // The persistent log goes into the user's home directory under a name built from the date
        // and time to the second. Two runs started within the same second would get the same file
        // name.
        String ts = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File persistent = new File(System.getProperty("user.home"), "clonehd_" + ts + ".log");

        CloneEngine.Options o = new CloneEngine.Options();
        o.origem            = origem;
        o.destino           = destino;
        // The spinner's Integer is multiplied by Formatters.MB and narrowed to int. The spinner
        // caps the value at 64.
        o.blockSize         = (int) ((Integer) spBloco.getValue() * Formatters.MB);
        o.hashAlgo          = (String) cbHash.getSelectedItem();
        o.verifyHash        = chkVerificar.isSelected();
        o.ignoreBadSectors  = chkIgnorarBadSectors.isSelected();
        o.dryRun            = chkDryRun.isSelected();
        o.persistentLog     = persistent;
        return o;
    }

    /**
     * In disk modes the labels come from the selected DiskInfo's toString; validarEntrada has
     * already confirmed those selections are non-null and valid. In image modes the path from
     * Options is shown instead. Only a Yes answer starts the run.
     */
    private boolean confirmarOperacao(CloneEngine.Options opts) {
        String origLabel = rbImgDisk.isSelected() ? opts.origem
            : cbOrigem.getSelectedItem().toString();
        String destLabel = rbDiskImg.isSelected() ? opts.destino
            : cbDestino.getSelectedItem().toString();
        String msg = "<html><b>Confirmar clonagem?</b><br><br>"
            + "Origem:  <font color='#00B4FF'>" + origLabel + "</font><br>"
            + "Destino: <font color='#FF3C3C'>" + destLabel + "</font><br><br>"
            + (opts.dryRun ? "<font color='orange'>\uD83D\uDD0E DRY-RUN — somente leitura, destino NAO sera escrito.</font>"
                           : "<font color='orange'>\u26A0\uFE0F TODOS OS DADOS DO DESTINO SERAO PERDIDOS!</font>") + "</html>";
        return JOptionPane.showConfirmDialog(this, msg, Messages.t("confirm.clone.title"),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Clearing both hashes stops the Verify dialog and setOperacaoAtiva from acting on the
     * previous run's values if this run ends without producing new ones.
     */
    private void resetarProgresso() {
        hashOrigem = "";
        hashDestino = "";
        progressBar.setValue(0);
        progressBar.setString("0%");
        progressBar.setForeground(ACCENT);
    }

    // =========================================================================
    // CONTROLE
    // =========================================================================
    private void cancelar() {
        log(Messages.t("log.cancel.req"));
        engine.cancel();
        btnCancelar.setEnabled(false);
        btnPausar.setEnabled(false);
    }

    /**
     * The engine's paused flag decides which way the toggle goes, so the button label always
     * follows the engine. On resume, the status is restored from currentPhase: the verifying text
     * and colour during VERIFYING, the cloning ones for any other phase.
     */
    private void alternarPausa() {
        if (engine.isPaused()) {
            engine.unpause();
            btnPausar.setText(Messages.t("btn.pause"));
            btnPausar.setForeground(ORANGE);
            log(Messages.t("log.resuming"));
            boolean verificando = currentPhase == CloneEngine.Phase.VERIFYING;
            lblStatus.setText(Messages.t(verificando ? "status.verifying" : "status.cloning"));
            lblStatus.setForeground(verificando ? ACCENT2 : ACCENT);
        } else {
            engine.pause();
            btnPausar.setText(Messages.t("btn.resume"));
            btnPausar.setForeground(GREEN);
            log(Messages.t("log.pausing"));
            lblStatus.setText(Messages.t("status.paused"));
            lblStatus.setForeground(ORANGE);
        }
    }

    /**
     * Every call shown runs on the event thread, either from a button action or from invokeLater.
     * Mode radios and Refresh are locked during a run so the form cannot change under a running
     * copy.
     */
    private void setOperacaoAtiva(boolean ativa) {
        operacaoAtiva = ativa;
        btnIniciar.setEnabled(!ativa);
        btnPausar.setEnabled(ativa);
        btnCancelar.setEnabled(ativa);
        btnAtualizar.setEnabled(!ativa);
        rbDiskDisk.setEnabled(!ativa);
        rbDiskImg .setEnabled(!ativa);
        rbImgDisk .setEnabled(!ativa);
        if (!ativa) {
            btnPausar.setText(Messages.t("btn.pause"));
            btnPausar.setForeground(ORANGE);
            // Verify is enabled only when onComplete has stored a non-empty source hash.
            // onComplete writes it before the worker's finally posts this call, so the value is
            // already set here.
            if (!hashOrigem.isEmpty()) btnVerificar.setEnabled(true);
        }
    }

    // =========================================================================
    // LISTENER DO ENGINE
    // =========================================================================
    private class UIListener implements CloneEngine.ProgressListener {
        @Override public void onLog(String m) { log(m); }
        @Override public void onPhase(CloneEngine.Phase p) {
            // The phase is stored before the UI update is posted, so progress callbacks that
            // follow already see the new phase when they label the bar and status.
            currentPhase = p;
            SwingUtilities.invokeLater(() -> {
                switch (p) {
                    case CLONING:
                        lblStatus.setText(Messages.t("status.cloning"));
                        lblStatus.setForeground(ACCENT);
                        progressBar.setForeground(ACCENT);
                        break;
                    case VERIFYING:
                        lblStatus.setText(Messages.t("status.verifying"));
                        lblStatus.setForeground(ACCENT2);
                        progressBar.setForeground(ACCENT2);
                        break;
                    case CANCELLED:
                        lblStatus.setText(Messages.t("status.cancelled"));
                        lblStatus.setForeground(ORANGE);
                        progressBar.setForeground(ORANGE);
                        progressBar.setString(Messages.t("progress.cancelled"));
                        break;
                    // ERROR only recolours the bar and sets its text; the status label and the
                    // dialog are handled by onError.
                    case ERROR:
                        progressBar.setForeground(RED_C);
                        progressBar.setString(Messages.t("progress.error"));
                        break;
                    default: break;
                }
            });
        }
        @Override public void onStart(long total) {
            totalBytes = total;
            SwingUtilities.invokeLater(() ->
                lblTamanhoTotal.setText(Messages.t("label.total") + Formatters.bytes(total)));
        }
        /**
         * A negative etaSec shows a dash instead of a time. The speed uses Locale.US so the
         * decimal separator is always a point; for example, 123.456 becomes "123.5 MB/s". When
         * badSecs is above zero, the status text is replaced with the phase name plus the
         * bad-sector count.
         */
        @Override public void onProgress(long copied, long total, double mbps, long etaSec, long badSecs) {
            SwingUtilities.invokeLater(() -> {
                lblCopiado.setText(Messages.t("label.copied") + Formatters.bytes(copied));
                lblVelocidade.setText(Messages.t("label.speed") +
                    String.format(Locale.US, "%.1f MB/s", mbps));
                lblETA.setText(Messages.t("label.eta") +
                    (etaSec >= 0 ? Formatters.time(etaSec) : "\u2014"));
                if (badSecs > 0) {
                    String phaseStr = currentPhase == CloneEngine.Phase.CLONING
                        ? Messages.t("status.cloning") : Messages.t("status.verifying");
                    lblStatus.setText(phaseStr + " \u2014 " + badSecs + " bad sector(s)");
                }
            });
        }
        /**
         * For example, 42 during verification becomes "42%  (" followed by the verify phase text
         * and ")". The phase is read from currentPhase when the update runs on the event thread.
         */
        @Override public void onTotalProgress(int percent) {
            SwingUtilities.invokeLater(() -> {
                progressBar.setValue(percent);
                String phase = currentPhase == CloneEngine.Phase.VERIFYING
                    ? Messages.t("progress.phase.verify") : Messages.t("progress.phase.clone");
                progressBar.setString(percent + "%  (" + phase + ")");
            });
        }
        /**
         * Individual bad sectors are not shown one by one; the running count arrives through
         * onProgress and the final total through onComplete.
         */
        @Override public void onBadSector(long lba, String reason) { }
        @Override public void onComplete(CloneEngine.Result r) {
            // Null hashes are stored as "" so the isEmpty checks elsewhere never see null. These
            // volatile writes come before the worker's finally posts setOperacaoAtiva(false).
            hashOrigem  = r.hashSrc == null ? "" : r.hashSrc;
            hashDestino = r.hashDst == null ? "" : r.hashDst;
            SwingUtilities.invokeLater(() -> {
                progressBar.setValue(100);
                progressBar.setString(Messages.t(r.dryRun ? "progress.dryrun.ok" : "progress.clone.ok"));
                progressBar.setForeground(GREEN);
                lblCopiado.setText(Messages.t("label.copied") + Formatters.bytes(r.bytesCopied));
                lblStatus.setText(Messages.t("status.completed"));
                lblStatus.setForeground(GREEN);
                StringBuilder sb = new StringBuilder("<html><b>");
                sb.append(r.dryRun ? "\uD83D\uDD0E Dry-run concluido!" : "\u2705 Clonagem concluida!").append("</b><br>");
                sb.append("Copiado: ").append(Formatters.bytes(r.bytesCopied)).append("<br>");
                // The duration is shown in whole seconds by integer division; for example, 90500
                // ms becomes 90 seconds.
                sb.append("Tempo: ").append(Formatters.time(r.durationMs / 1000));
                if (r.badSectors > 0)
                    sb.append("<br><font color='orange'>Bad sectors: ").append(r.badSectors).append("</font>");
                // The hash line appears only when the result is marked verified, and it shows
                // either a match or a mismatch.
                if (r.verified) {
                    sb.append("<br>Hash: ").append(r.hashMatches
                        ? "<font color='green'>\u2705 OK</font>"
                        : "<font color='red'>\u274C DIVERGENCIA</font>");
                }
                sb.append("</html>");
                JOptionPane.showMessageDialog(CloneHD.this, sb.toString(), "Concluido",
                    JOptionPane.INFORMATION_MESSAGE);
            });
        }
        @Override public void onCancel() { }
        @Override public void onError(Throwable t) {
            // The message is captured before posting, and the dialog shows it after the translated
            // prefix.
            final String msg = t.getMessage();
            SwingUtilities.invokeLater(() -> {
                lblStatus.setText("Erro: " + msg);
                lblStatus.setForeground(RED_C);
                progressBar.setForeground(RED_C);
                progressBar.setString("Erro!");
                JOptionPane.showMessageDialog(CloneHD.this,
                    Messages.t("err.clone.msg") + msg,
                    Messages.t("err.clone.title"), JOptionPane.ERROR_MESSAGE);
            });
        }
    }

    // =========================================================================
    // HISTORICO
    // =========================================================================
    private void mostrarHistorico() {
        // Loaded each time the dialog opens, so runs added since the last opening are included.
        // Each entry becomes one read-only table row.
        List<OperationHistory.Entry> entries = OperationHistory.load();
        String[] colunas = {
            Messages.t("history.col.date"),
            Messages.t("history.col.src"),
            Messages.t("history.col.dst"),
            Messages.t("history.col.bytes"),
            Messages.t("history.col.duration"),
            Messages.t("history.col.result"),
            Messages.t("history.col.hash")
        };
        Object[][] dados = new Object[entries.size()][colunas.length];
        for (int i = 0; i < entries.size(); i++) {
            OperationHistory.Entry e = entries.get(i);
            dados[i][0] = e.timestamp;
            // Paths are shortened to 30 characters by keeping their end. The hash column shows the
            // first 12 characters plus an ellipsis, or a dash when there is no hash.
            dados[i][1] = abreviar(e.source, 30);
            dados[i][2] = abreviar(e.destination, 30);
            dados[i][3] = Formatters.bytes(e.bytesCopied);
            dados[i][4] = Formatters.time(e.durationMs / 1000);
            dados[i][5] = resultLabel(e.result);
            dados[i][6] = e.hashSrc.isEmpty() ? "\u2014"
                : e.hashSrc.substring(0, Math.min(12, e.hashSrc.length())) + "\u2026";
        }
        // isCellEditable returns false so a double-click cannot edit the history rows.
        DefaultTableModel model = new DefaultTableModel(dados, colunas) {
            @Override public boolean isCellEditable(int r, int c) { return false; }
        };
        JTable table = new JTable(model);
        table.setBackground(CARD);
        table.setForeground(TEXT);
        table.setFont(new Font("Consolas", Font.PLAIN, 12));
        table.getTableHeader().setBackground(PANEL);
        table.getTableHeader().setForeground(TEXT);
        table.setGridColor(BORDER_C);
        table.setRowHeight(22);
        table.setSelectionBackground(ACCENT);
        table.setSelectionForeground(Color.WHITE);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        JScrollPane sp = new JScrollPane(table);
        // The height follows the row count, 24 pixels per row plus 30 for the header, capped at
        // 400. For example, 5 entries give 150 and 20 entries give 400 instead of 510.
        sp.setPreferredSize(new Dimension(820,
            entries.isEmpty() ? 80 : Math.min(400, entries.size() * 24 + 30)));
        sp.getViewport().setBackground(CARD);
        // With no entries, a plain message is shown instead of an empty table.
        if (entries.isEmpty()) {
            JOptionPane.showMessageDialog(this, Messages.t("history.empty"),
                Messages.t("history.title"), JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this, sp,
                Messages.t("history.title"), JOptionPane.PLAIN_MESSAGE);
        }
    }

    /**
     * Maps the stored result codes to translated text. Any other code is shown as stored.
     */
    private String resultLabel(String result) {
        switch (result) {
            case "ok":        return Messages.t("history.ok");
            case "fail":      return Messages.t("history.fail");
            case "cancelled": return Messages.t("history.cancelled");
            case "dryrun":    return Messages.t("history.dryrun");
            default:          return result;
        }
    }

    /**
     * Keeps the last max-1 characters and puts an ellipsis in front. For example, a 40-character
     * path with max 30 becomes the ellipsis plus substring(11), which is 29 characters, for 30 in
     * total. Null is returned as is.
     */
    private static String abreviar(String s, int max) {
        if (s == null) return s;
        return s.length() <= max ? s : "\u2026" + s.substring(s.length() - max + 1);
    }

    // =========================================================================
    // HASH MODAL
    // =========================================================================
    private void mostrarResultadoHash() {
        // With no source hash there is nothing to compare, so a warning is shown instead. This
        // covers both the case of no completed run yet and a run without verification.
        if (hashOrigem.isEmpty()) {
            JOptionPane.showMessageDialog(this, Messages.t("dlg.hash.none"),
                Messages.t("dlg.hash.title"), JOptionPane.WARNING_MESSAGE);
            return;
        }
        // A match needs a non-empty destination hash equal to the source hash. A dry run with no
        // destination hash is therefore reported as a mismatch.
        boolean ok = !hashDestino.isEmpty() && hashOrigem.equals(hashDestino);
        String html =
            "<html><b>" + Messages.t("dlg.hash.title") + "</b><br><br>" +
            Messages.t("dlg.hash.src") + "<tt>" + truncate(hashOrigem) + "...</tt><br>" +
            Messages.t("dlg.hash.dst") + "<tt>" + truncate(hashDestino) + "...</tt><br><br>" +
            (ok ? "<font color='green'><b>" + Messages.t("dlg.hash.ok") + "</b></font>"
                : "<font color='red'><b>"   + Messages.t("dlg.hash.fail") + "</b></font>") +
            "</html>";
        JOptionPane.showMessageDialog(this, html,
            Messages.t("dlg.hash.title"),
            ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
    }
    /**
     * Returns at most the first 32 characters. The dialog appends "..." even when the hash is
     * shorter than that.
     */
    private static String truncate(String s) {
        if (s == null) return "";
        return s.substring(0, Math.min(32, s.length()));
    }

    // =========================================================================
    // SALVAR LOG NA TELA
    // =========================================================================
    private void salvarLog() {
        // The suggested name is the translated prefix plus a timestamp and ".txt". Unlike the
        // image chooser, a name the user types is kept with no extension added.
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File(Messages.t("dlg.log.default") +
            new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".txt"));
        if (chooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) return;
        File dest = chooser.getSelectedFile();
        if (dest.exists()) {
            int r = JOptionPane.showConfirmDialog(this,
                Messages.t("confirm.overwrite"), Messages.t("confirm.overwrite.title"),
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (r != JOptionPane.YES_OPTION) return;
        }
        // The file is written as UTF-8 so the translated text and the symbols in the log are
        // stored the same way on any platform. try-with-resources closes the writer on both paths.
        try (PrintWriter pw = new PrintWriter(new OutputStreamWriter(
                new FileOutputStream(dest), StandardCharsets.UTF_8))) {
            pw.println(Messages.t("dlg.log.header"));
            pw.println(Messages.t("dlg.log.generated") + new Date());
            pw.println();
            pw.print(logArea.getText());
            // PrintWriter hides write errors: checkError() flushes and reports them, so the
            // success line is logged only if the header and text reached the file.
            if (pw.checkError()) throw new IOException(dest.getAbsolutePath());
            log(Messages.t("dlg.log.saved") + dest.getAbsolutePath());
        } catch (Exception e) {
            // Covers opening errors and the IOException thrown above; the user sees only the
            // message with the translated prefix.
            erro(Messages.t("dlg.log.save.err") + e.getMessage());
        }
    }

    // =========================================================================
    // SAIR
    // =========================================================================
    private void tentarSair() {
        // A close request during a run needs confirmation. After a Yes the engine is cancelled and
        // the worker gets up to 3 seconds to finish. This join runs on the event thread, so the
        // window does not respond during that wait.
        if (operacaoAtiva) {
            int r = JOptionPane.showConfirmDialog(this, Messages.t("confirm.close"), "CloneHD",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (r != JOptionPane.YES_OPTION) return;
            engine.cancel();
            try { if (workerThread != null) workerThread.join(3000); }
            catch (InterruptedException ignored) { }
        }
        // The process exits whether or not the worker finished within the join timeout.
        dispose();
        System.exit(0);
    }

    // =========================================================================
    // HELPERS UI
    // =========================================================================
    private void log(String msg) {
        String ts = new SimpleDateFormat("HH:mm:ss").format(new Date());
        String line = "[" + ts + "] " + msg + "\n";
        SwingUtilities.invokeLater(() -> {
            logArea.append(line);
            // Moving the caret to the end of the document makes the scroll pane follow the newest
            // line.
            logArea.setCaretPosition(logArea.getDocument().getLength());
        });
    }

    /**
     * Single-argument form used for validation and save errors. It reuses the clone error title.
     */
    private void erro(String m) {
        JOptionPane.showMessageDialog(this, m,
            Messages.t("err.clone.title"), JOptionPane.ERROR_MESSAGE);
    }
    private void erro(String m, String titulo) {
        JOptionPane.showMessageDialog(this, m, titulo, JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Card panel that places the header and body in its own BorderLayout through super.addImpl.
     * After that, every add call on it is redirected into body. The null check covers adds that
     * run before the final body field is assigned.
     */
    private static final class NeroCard extends JPanel {
        final JPanel body;
        NeroCard(JPanel header, JPanel body) {
            super(new BorderLayout()); this.body = body;
            setOpaque(false); setAlignmentX(Component.LEFT_ALIGNMENT);
            setBorder(BorderFactory.createLineBorder(BORDER_C));
            super.addImpl(header, BorderLayout.NORTH, -1);
            super.addImpl(body, BorderLayout.CENTER, -1);
        }
        @Override protected void addImpl(Component comp, Object constraints, int idx) {
            // Constraints are passed on to body, whose BoxLayout ignores them, so each card's
            // children stack vertically in insertion order.
            if (body == null) super.addImpl(comp, constraints, idx);
            else body.add(comp, constraints);
        }
    }

    /**
     * Builds the standard card: a 30-pixel title header with a gradient from ACCENT to ACCENT2 and
     * the title in upper case, over a BoxLayout body on CARD. It returns a NeroCard so callers
     * simply add rows to the card.
     */
    private JPanel criarCard(String titulo) {
        JPanel header = new JPanel(new BorderLayout()) {
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g2.setPaint(new GradientPaint(0,0,ACCENT,0,getHeight(),ACCENT2));
                g2.fillRect(0,0,getWidth(),getHeight());
                g2.dispose();
            }
        };
        header.setOpaque(false);
        JLabel lt = new JLabel(" " + titulo.toUpperCase());
        lt.setFont(new Font("Segoe UI", Font.BOLD, 14));
        lt.setForeground(CHROME_TEXT);
        lt.setHorizontalAlignment(SwingConstants.CENTER);
        lt.setBorder(new EmptyBorder(6, 10, 6, 10));
        header.add(lt, BorderLayout.CENTER);
        header.setPreferredSize(new Dimension(0, 30));
        JPanel body = new JPanel();
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));
        body.setBackground(CARD);
        body.setBorder(new EmptyBorder(12, 16, 14, 16));
        return new NeroCard(header, body);
    }

    private JLabel label(String text, Color fg, int style, int size) {
        JLabel l = new JLabel(text);
        l.setFont(new Font("Segoe UI", style, size));
        l.setForeground(fg);
        return l;
    }
    /**
     * Opaque so the striped background fills the whole grid cell behind the centred text.
     */
    private JLabel infoLabel(String txt) {
        JLabel l = new JLabel(txt);
        l.setFont(new Font("Segoe UI", Font.BOLD, 15));
        l.setForeground(TEXT);
        l.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(BORDER_C), new EmptyBorder(5, 10, 5, 10)));
        l.setHorizontalAlignment(SwingConstants.CENTER);
        l.setBackground(CARD_STRIPE);
        l.setOpaque(true);
        return l;
    }
    /**
     * Buttons take their border and text from the given colour and their fill from the same colour
     * at alpha 35, or at alpha 90 while the mouse is over them.
     */
    private JButton botao(String texto, Color cor) {
        Color bgNormal  = new Color(cor.getRed(), cor.getGreen(), cor.getBlue(), 35);
        Color bgHover   = new Color(cor.getRed(), cor.getGreen(), cor.getBlue(), 90);
        JButton btn = new JButton(texto) {
            // Content-area filling and opacity are off, so Swing would not paint the background.
            // This override fills it with the translucent colour first, then lets the normal
            // painting draw the text on top.
            @Override protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();
                g2.setColor(getBackground());
                g2.fillRect(0,0,getWidth(),getHeight());
                g2.dispose(); super.paintComponent(g);
            }
        };
        btn.setFont(new Font("Segoe UI", Font.BOLD, 15));
        btn.setBackground(bgNormal);
        btn.setForeground(cor);
        btn.setContentAreaFilled(false);
        btn.setOpaque(false);
        btn.setBorder(BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(cor, 2), new EmptyBorder(7, 16, 7, 16)));
        btn.setFocusPainted(false);
        btn.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // Hover only swaps the background colour and repaints. There is no pressed-state colour.
        btn.addMouseListener(new MouseAdapter() {
            @Override public void mouseEntered(MouseEvent e) { btn.setBackground(bgHover); btn.repaint(); }
            @Override public void mouseExited (MouseEvent e) { btn.setBackground(bgNormal); btn.repaint(); }
        });
        return btn;
    }

    // =========================================================================
    // RENDERER DE DISCOS
    // =========================================================================
    static class DiskRenderer extends DefaultListCellRenderer {
        @Override public Component getListCellRendererComponent(
                JList<?> list, Object value, int index, boolean sel, boolean focus) {
            super.getListCellRendererComponent(list, value, index, sel, focus);
            setFont(new Font("Consolas", Font.PLAIN, 14));
            setBorder(new EmptyBorder(4, 8, 4, 8));
            setBackground(sel ? ACCENT : CARD);
            setForeground(sel ? Color.WHITE : TEXT);
            if (value instanceof DiskInfo) {
                DiskInfo d = (DiskInfo) value;
                // Valid disks get a tooltip with path, model and size; invalid placeholders get
                // none.
                setToolTipText(d.isValid() ? d.caminho + "  \u2014  " + d.modelo +
                    "  [" + Formatters.bytes(d.tamanho) + "]" : null);
            }
            return this;
        }
    }

    // =========================================================================
    // MAIN
    // =========================================================================
    public static void main(String[] args) {
        // The system language is chosen first, so that --lang= below overrides it.
        Messages.autoSelectLocale();
        // Each "--lang=" argument is applied in order, so the last one wins. substring(7) drops
        // the prefix, so "--lang=en" passes "en".
        for (String a : args) {
            if (a.startsWith("--lang=")) Messages.setLocale(a.substring(7));
        }
        // The window is built on the event thread, and only after the locale is set, because the
        // constructor's Messages.t calls read it.
        SwingUtilities.invokeLater(CloneHD::new);
    }
}
