package mobile.br.simples;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "mobile.br.simples.auxiliar";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "app2";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.3.6";
  public static final String SUFIX_DEVICE_ID = "";
  public static final Integer DEFAULT_ID_EMPRESA = 1;
}
