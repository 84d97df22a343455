/*
 * Static lookup tables for the chord source sites: display names, host URLs, submission URLs,
 * short URLs, numeric ids, logos and page charsets. Each method matches its argument with a chain
 * of equals checks. Some methods expect the display name, some expect the host, and some accept
 * either, so a caller must pass the form each method compares against. Most methods return null
 * for an unknown provider. getProviderText returns the input itself, and getCharset and
 * hasGenericSearch return defaults. Every method calls equals on the argument, so a null argument
 * throws NullPointerException.
 */
package brasil.leonardo.cifras.library.entity;

public class Providers {

    /** Providers names to be used to store and showed to the user */
    public static final String GOOGLE = "Google";
    public static final String CIFRACLUB = "Cifraclub";
    public static final String CIFRAS_COM = "Cifras.com.br";
    public static final String PEGA_CIFRAS = "PegaCifras";
    public static final String CLICKGRATIS_CIFRAS = "ClickGratis";
    public static final String VAGALUME_CIFRAS = "Vagalume";
    public static final String LOCAL = "Local";
    public static final String ECHORDS = "Echords";
    public static final String LA_CUERDA = "LaCuerda";

    /**
     * These are labels returned by getProviderText, not provider keys accepted by the other
     * lookups.
     */
    public static final String FONTE_EXTERNA = "Fonte Externa";
    public static final String MINHA_AUTORIA = "Minha autoria";

    /** Providers urls to be used inside the app */
    public static final String GOOGLE_URL = "google.com";
    public static final String CIFRACLUB_URL = "cifraclub.com.br";
    public static final String CIFRAS_COM_URL = "cifras.com.br";
    public static final String PEGA_CIFRAS_URL = "pegacifra.com.br";
    public static final String CLICKGRATIS_CIFRAS_URL = "clickgratis.com.br/cifras";
    public static final String VAGALUME_CIFRAS_URL = "vagalume.com.br";
    /**
     * The local provider has an empty host; getProviderText shows an empty host as MINHA_AUTORIA,
     * and getSendTabUrl treats an empty string as local.
     */
    public static final String LOCAL_URL = "";
    public static final String E_CHORDS_URL = "e-chords.com";
    public static final String TUS_ACORDES_URL = "tusacordes.com";
    public static final String LA_CUERDA_URL = "lacuerda.net";

    /** Providers send tab URL */
    public static final String CIFRACLUB_ENVIAR_CIFRAS_URL = "http://www.cifraclub.com.br/precisa_login.php?url=%2Fenviar.php";
    public static final String CLICKGRATIS_ENVIAR_CIFRAS_URL = "http://www.clickgratis.com.br/cifras/upload/";
    public static final String VAGALUME_ENVIAR_CFIRAS_URL = "http://www.vagalume.com.br/addmusic.php";
    public static final String CIFRAS_COM_ENVIAR_CFIRAS_URL = "http://www.cifras.com.br/login.htm?cod=submit-tab";
    public static final String LOCAL_ENVIAR_CFIRAS_URL = "";


    public static final String LOCAL_SHORT_URL = "";
    public static final String VAGALUME_CIFRAS_LOGO = "logos/logo_vagalume.png";
    public static final String VAGALUME_CIFRAS_SHORT_URL = "goo.gl/bBB9v";
    public static final String CLICKGRATIS_CIFRAS_SHORT_URL = "goo.gl/ofsR3";

    /** providers ids */
    public static final Integer CIFRACLUB_ID = 1;
    public static final Integer CIFRAS_COM_ID = 2;
    public static final Integer CLICKGRATIS_CIFRAS_ID = 3;
    public static final Integer VAGALUME_CIFRAS_ID = 4;
    public static final Integer LOCAL_ID = 5;
    /**
     * Shares the value 5 with LOCAL_ID, and getProviderId returns null for PEGA_CIFRAS, so the
     * number 5 always comes back as LOCAL_ID.
     */
    public static final Integer PEGA_CIFRAS_ID = 5;



    /**
     * Only ClickGratis and Local have short URLs; any other name gives null.
     */
    public static String getShortURL(String provider) {
        String result = null;

        if (provider.equals(CLICKGRATIS_CIFRAS))
            result = CLICKGRATIS_CIFRAS_SHORT_URL;
        else if (provider.equals(LOCAL))
            result = LOCAL_SHORT_URL;
        return result;
    }

    /**
     * Takes a display name and returns the host; TUS_ACORDES_URL has no matching name, so it can't
     * be returned here.
     */
    public static String getURL(String provider) {
        String result = null;
        if (provider.equals(CLICKGRATIS_CIFRAS))
            result = CLICKGRATIS_CIFRAS_URL;
        else if (provider.equals(VAGALUME_CIFRAS))
            result = VAGALUME_CIFRAS_URL;
        else if (provider.equals(CIFRACLUB))
            result = CIFRACLUB_URL;
        else if (provider.equals(CIFRAS_COM))
            result = CIFRAS_COM_URL;
        else if (provider.equals(PEGA_CIFRAS))
            result = PEGA_CIFRAS_URL;
        else if (provider.equals(ECHORDS))
            result = E_CHORDS_URL;
        else if (provider.equals(LA_CUERDA))
            result = LA_CUERDA_URL;
        else if (provider.equals(GOOGLE))
            result = GOOGLE_URL;
        else if (provider.equals(LOCAL))
            result = LOCAL_URL;
        return result;
    }

    /*
     * Charset used to decode the html content loaded from the given provider url.
     */
    public static String getCharset(String providerURL) {
        String result = "UTF-8";
        if (providerURL.equals(CLICKGRATIS_CIFRAS_URL))
            result = "UTF-8";
        else if (providerURL.equals(CIFRACLUB_URL))
            result = "UTF-8";
        else if (providerURL.equals(VAGALUME_CIFRAS_URL))
            result = "ISO_8859_1";
        else if (providerURL.equals(CIFRAS_COM_URL))
            result = "ISO_8859_1";
        else if (providerURL.equals(PEGA_CIFRAS_URL))
            result = "windows-1252";
        else if (providerURL.equals(TUS_ACORDES_URL))
            result = "ISO_8859_1";
        else if (providerURL.equals(E_CHORDS_URL))
            result = "ISO_8859_1";
        else if (providerURL.equals(LA_CUERDA_URL))
            result = "ISO_8859_1";
        return result;
    }

    /**
     * The ClickGratis and Vagalume hosts map to their names. The Cifraclub host and the names
     * CIFRAS_COM and PEGA_CIFRAS map to FONTE_EXTERNA, and an empty host maps to MINHA_AUTORIA.
     * Anything else, such as "lacuerda.net" or the host "cifras.com.br", is returned unchanged.
     */
    public static String getProviderText(String providerUrl) {
        String result = providerUrl;
        if (providerUrl.equals(CLICKGRATIS_CIFRAS_URL))
            result = CLICKGRATIS_CIFRAS;
        else if (providerUrl.equals(VAGALUME_CIFRAS_URL))
            result = VAGALUME_CIFRAS;
        else if (providerUrl.equals(CIFRACLUB_URL) || providerUrl.equals(CIFRAS_COM) || providerUrl.equals(PEGA_CIFRAS))
            result = FONTE_EXTERNA;
        else if (providerUrl.equals(""))
            result = MINHA_AUTORIA;
        return result;
    }

    /**
     * True for the name or host of four sites; Pega Cifras, Google, Local, Echords and La Cuerda
     * give false.
     */
    public static boolean isSiteProvider(String provider) {
        return provider.equals(CLICKGRATIS_CIFRAS) || provider.equals(CLICKGRATIS_CIFRAS_URL) || provider.equals(CIFRACLUB) || provider.equals(CIFRACLUB_URL) || provider.equals(CIFRAS_COM)
                || provider.equals(CIFRAS_COM_URL) || provider.equals(VAGALUME_CIFRAS) || provider.equals(VAGALUME_CIFRAS_URL);
    }

    /**
     * Accepts a name or a host; Local by name or an empty string gives an empty URL, and any other
     * provider gives null.
     */
    public static String getSendTabUrl(String provider) {
        String result = null;
        if (provider.equals(CLICKGRATIS_CIFRAS) || provider.equals(CLICKGRATIS_CIFRAS_URL))
            result = Providers.CLICKGRATIS_ENVIAR_CIFRAS_URL;
        else if (provider.equals(VAGALUME_CIFRAS) || provider.equals(VAGALUME_CIFRAS_URL))
            result = Providers.VAGALUME_ENVIAR_CFIRAS_URL;
        else if (provider.equals(CIFRACLUB) || provider.equals(CIFRACLUB_URL))
            result = Providers.CIFRACLUB_ENVIAR_CIFRAS_URL;
        else if (provider.equals(CIFRAS_COM) || provider.equals(CIFRAS_COM_URL))
            result = Providers.CIFRAS_COM_ENVIAR_CFIRAS_URL;
        else if (provider.equals(LOCAL) || provider.equals(""))
            result = Providers.LOCAL_ENVIAR_CFIRAS_URL;
        return result;
    }

    @Deprecated
    public static String getStringChordIndicator(String provider) {
        String result = null;
        if ((provider.equals(CLICKGRATIS_CIFRAS) || provider.equals(CLICKGRATIS_CIFRAS_URL)))
            result = "<pre style=\"font-family:monospace\">";

        return result;
    }

    /**
     * Matches by name only, so passing a host gives null.
     */
    public static Integer getProviderId(String provider) {
        Integer result = null;
        if (provider.equals(CLICKGRATIS_CIFRAS))
            result = CLICKGRATIS_CIFRAS_ID;
        else if (provider.equals(VAGALUME_CIFRAS))
            result = VAGALUME_CIFRAS_ID;
        else if (provider.equals(CIFRACLUB))
            result = CIFRACLUB_ID;
        else if (provider.equals(CIFRAS_COM))
            result = CIFRAS_COM_ID;
        else if (provider.equals(LOCAL))
            result = LOCAL_ID;
        return result;
    }

    /**
     * Vagalume is the only provider with a logo path.
     */
    public static String getProviderLogo(String provider) {
        String result = null;
        if (provider.equals(Providers.VAGALUME_CIFRAS))
            result = Providers.VAGALUME_CIFRAS_LOGO;
        return result;
    }

    /**
     * Vagalume is the only provider without generic search; any other string, known or not, gives
     * true.
     */
    public static boolean hasGenericSearch(String provider) {
        boolean result = true;
        if (provider.equals(VAGALUME_CIFRAS))
            result = false;

        return result;
    }
}
