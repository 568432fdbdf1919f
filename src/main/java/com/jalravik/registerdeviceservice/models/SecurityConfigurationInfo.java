/*
 * Holds base URLs, host names, pattern-algorithm arrays, an API key, a default RD mode and three
 * certificate strings, all exposed only through getters. The fifteen configurable values arrive
 * together through the long constructor, and because the class has no setters, they cannot be
 * changed through it afterwards. The no-argument constructor leaves those fifteen null. The three
 * certificate strings are set at declaration instead, so every instance returns the same three
 * values however it was built. Members share prefixes such as p, pp, s and i, but the class never
 * links a URL to an array, so any pairing is left to the caller.
 */
package com.jalravik.registerdeviceservice.models;

public class SecurityConfigurationInfo {
    private String apiKey;
    /**
     * This class does not choose between the default URL and the specific base URLs; each getter
     * just returns its own field.
     */
    private String defaultBaseUrl;
    private String defaultRDMode;
    /**
     * Each pattern-algorithm array is null unless the long constructor received a non-null array.
     * Length and contents are never checked, so an empty array passes through unchanged.
     */
    private String[] iPatternAlgo;
    private String iBaseUrl;
    private String[] pPatternAlgo;
    private String pBaseUrl;
    private String playBaseUrl;
    private String ppBaseUrl;
    /**
     * A fixed encoded certificate string that is set at declaration rather than in a constructor,
     * so it is present even after the no-argument constructor. The class neither parses nor checks
     * it.
     */
    private String preProductionUidaiCertificate = "MIIGLjCCBRagAwIBAgIEAV9PejANBgkqhkiG9w0BAQsFADB+MQswCQYDVQQGEwJJTjEYMBYGA1UEChMPZU11ZGhyYSBMaW1pdGVkMR0wGwYDVQQLExRDZXJ0aWZ5aW5nIEF1dGhvcml0eTE2MDQGA1UEAxMtZS1NdWRocmEgU3ViIENBIGZvciBDbGFzcyAzIE9yZ2FuaXNhdGlvbiAyMDIyMB4XDTIyMDkzMDA2MjQ1NloXDTI1MDkyOTA2MjQ1NlowggEGMQswCQYDVQQGEwJJTjEOMAwGA1UEChMFVUlEQUkxDjAMBgNVBAsTBVVJREFJMUkwRwYDVQQUE0A2Y2EyZTY4ZWE1NThlN2IzZjQ3YTFkYmI3MDAzMDc2MTcyOWFkZDM5ZTRkM2QzNmNkMzJiOGRlOWNmNWNlMzQ3MQ8wDQYDVQQREwY1NjAwOTIxEjAQBgNVBAgTCUtBUk5BVEFLQTFJMEcGA1UEBRNAYjk5YzAwMWVmNWI2NzlmYTk2NzBmNmU4NWY2MGIwODM2NzA0YmIyNDdjZGQ5MzNjOWRhZmQ3MzkxZmNjNWI3ZTEcMBoGA1UEAxMTS2lyYW4gS3VtYXIgR3VtbWFkaTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBANISHbd5GCG06iKXnehsryFReEnIyGCwGaGdAKmM4ci0cZ2d4JDSiFKP1n4JFicQek42hoYUZAqukCpawsZvR8prbELXtmJzt+B75cVTIorTg3b19c/Kf6OvwgkKACmFqL8IAsjVdDZ4ldCcGzMgA8HKDp7D5nSlGpvOJJoCH+XeVYdR44phBmlRsVeGd9vJRGVRSQEewzGWVY0PeHithNjIqHBz66+9ao+2GvnjD1nBQOpC0N2S6mOFGLzu4DR4yT0J0dXhQbv6gaRMeaFaJCeifd0JE1M5B5JCZgIcWG+RGyhfmA48VyGgEIAqx5OGKx2cgweXOdpuWyjA1BAkUFsCAwEAAaOCAigwggIkMCEGA1UdEQQaMBiBFmFkYXV0aC50Y0B1aWRhaS5uZXQuaW4wHwYDVR0jBBgwFoAUsg3QU6M3o65VgkuZPUYoHIlWS6wwHQYDVR0OBBYEFImhRhDyUvR8C55Hkt5VpEZ7RpnyMAwGA1UdEwEB/wQCMAAwDgYDVR0PAQH/BAQDAgUgMBkGA1UdJQEB/wQPMA0GCysGAQQBgjcKAwQBMIG7BgNVHSAEgbMwgbAwLQYGYIJkZAIDMCMwIQYIKwYBBQUHAgIwFRoTQ2xhc3MgMyBDZXJ0aWZpY2F0ZTAtBgZggmRkAgIwIzAhBggrBgEFBQcCAjAVGhNDbGFzcyAyIENlcnRpZmljYXRlMFAGB2CCZGQBCAIwRTBDBggrBgEFBQcCARY3aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jcHMvZS1NdWRocmFfQ1BTLnBkZjB9BggrBgEFBQcBAQRxMG8wJAYIKwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmUtbXVkaHJhLmNvbTBHBggrBgEFBQcwAoY7aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jYWNlcnRzL2VtY2wzb3JnMjAyMi5jcnQwSQYDVR0fBEIwQDA+oDygOoY4aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jcmxzL2VtY2wzb3JnMjAyMi5jcmwwDQYJKoZIhvcNAQELBQADggEBAAJfBBLIWOlSRoVOoXS6mT80Y/9+O2OUJ5/nnjf4RMXOUEaUr3n1yIPkFPVcQAfFPieNPmYcmJe8ZW2ZS9LOgXhFzeRp+Lt4mdZ682tjAftgOseytLoLxWLxwY1IKz+dpqvxsiYz92WbuEpYxHI2kmNj1wIFrz4lI1H9Rm0LCshEziTBfWAWUlWIiyBgRqiWKEr59J0NkBftF3YQbbP3XI0jxEd+aPuKReLRp4Xh3r7TfjrU6QUztGeUWX6QT+8WjG8Q2Ndyw2D1ShuSX/IPq/Rm8Mtt/lBBJTeNfbK0oqwcbH1Q9/UyIBPilG9dzA5V4hWUYtA6DFiCsWTgwoDAibY=";
    private String productionHostName;
    /**
     * Like the other two certificate strings, this is the same for all instances. Changing it
     * means editing this literal, since no constructor parameter or setter touches it.
     */
    private String productionUidaiCertificate = "MIIGLjCCBRagAwIBAgIEAV5TQjANBgkqhkiG9w0BAQsFADB+MQswCQYDVQQGEwJJTjEYMBYGA1UEChMPZU11ZGhyYSBMaW1pdGVkMR0wGwYDVQQLExRDZXJ0aWZ5aW5nIEF1dGhvcml0eTE2MDQGA1UEAxMtZS1NdWRocmEgU3ViIENBIGZvciBDbGFzcyAzIE9yZ2FuaXNhdGlvbiAyMDIyMB4XDTIyMDkyNDEzMjk0OVoXDTI1MDkyMzEzMjk0OVowggEGMQswCQYDVQQGEwJJTjEOMAwGA1UEChMFVUlEQUkxDjAMBgNVBAsTBVVJREFJMUkwRwYDVQQUE0A2Y2EyZTY4ZWE1NThlN2IzZjQ3YTFkYmI3MDAzMDc2MTcyOWFkZDM5ZTRkM2QzNmNkMzJiOGRlOWNmNWNlMzQ3MQ8wDQYDVQQREwY1NjAwOTIxEjAQBgNVBAgTCUtBUk5BVEFLQTFJMEcGA1UEBRNAYjk5YzAwMWVmNWI2NzlmYTk2NzBmNmU4NWY2MGIwODM2NzA0YmIyNDdjZGQ5MzNjOWRhZmQ3MzkxZmNjNWI3ZTEcMBoGA1UEAxMTS0lSQU4gS1VNQVIgR1VNTUFESTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEBAJ3W6Ku2SLnljjZPaO0Ey+C4a7FctrKhTE/IMkPwr4GB2KtXmDfwXGt2nYKyIsngyfS76F7gr+8a8+Uzjp3cBkUQUyT9QHpfvdfEWUAvGrVy0tVprDzJc5XdzqTlEUTrZZGcpXKAb5K5Y4C3CF5sfq2fqD2rCX9C0Guha8bxmCSS/0Oo5M5aK0OOkp05t26XMPJuQRBjOwhgWL9elvcTkFZpymdVxt4citSvdOMuKs35M6etF/hEd7Bb6BOTla0Jqwnyv7koqqHnDAth0Smn5cqt7RmlJgety2IMfXE6IjIaoEEZvZS2ZP4XDCpENUWvMogtbnIn3E5h/VtSNXhsoekCAwEAAaOCAigwggIkMCEGA1UdEQQaMBiBFmFkYXV0aC50Y0B1aWRhaS5uZXQuaW4wHwYDVR0jBBgwFoAUsg3QU6M3o65VgkuZPUYoHIlWS6wwHQYDVR0OBBYEFAUqbf5BnvHGGCe1lFSeRFoZu2t5MAwGA1UdEwEB/wQCMAAwDgYDVR0PAQH/BAQDAgUgMBkGA1UdJQEB/wQPMA0GCysGAQQBgjcKAwQBMIG7BgNVHSAEgbMwgbAwLQYGYIJkZAIDMCMwIQYIKwYBBQUHAgIwFRoTQ2xhc3MgMyBDZXJ0aWZpY2F0ZTAtBgZggmRkAgIwIzAhBggrBgEFBQcCAjAVGhNDbGFzcyAyIENlcnRpZmljYXRlMFAGB2CCZGQBCAIwRTBDBggrBgEFBQcCARY3aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jcHMvZS1NdWRocmFfQ1BTLnBkZjB9BggrBgEFBQcBAQRxMG8wJAYIKwYBBQUHMAGGGGh0dHA6Ly9vY3NwLmUtbXVkaHJhLmNvbTBHBggrBgEFBQcwAoY7aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jYWNlcnRzL2VtY2wzb3JnMjAyMi5jcnQwSQYDVR0fBEIwQDA+oDygOoY4aHR0cDovL3d3dy5lLW11ZGhyYS5jb20vcmVwb3NpdG9yeS9jcmxzL2VtY2wzb3JnMjAyMi5jcmwwDQYJKoZIhvcNAQELBQADggEBALRdPJI4eISa/DH6KkSwJDg0pewnHp/JfNh5U+1406e18+3XfCgeKnmYFKw/LjGlvN+5/l4R7McoBWELCysko4ZgImCKjzcWdowaqsW1yCjWmnvAmF9/L31LQoo/mQM0djYyq3hFMEvT7cRf+GI1nBM10Suu2YClY7wLR1avCDpskZttzTPgQWV7eEFcdDM4RQVGwbEwOsyecg9q3JiJ2Yh9wC1gSBHsWFpy1rqDWXcOsG7J0te++y2GpZRMp+sbtcOkksLAhsNkELR8eqGyCt/Vjqs4gL5+a85R2mNWsfAER8y1NgTkYfosHFY5OkC62zEJP0CuWI4S4BCtcWtEojA=";
    private String[] ppPatternAlgo;
    private String[] ppTestPatternAlgo;
    private String[] sPatternAlgo;
    private String sBaseUrl;
    private String stagingHostName;
    /**
     * Field initializers run before either constructor body, so all three certificate strings are
     * already set when a constructor returns, whichever constructor is used.
     */
    private String stagingUidaiCertificate = "MIID5DCCAsygAwIBAgIEATMzfzANBgkqhkiG9w0BAQsFADCBqTELMAkGA1UEBhMCSU4xEjAQBgNVBAgTCUthcm5hdGFrYTESMBAGA1UEBxMJQmFuZ2Fsb3JlMQ4wDAYDVQQKEwVVSURBSTEcMBoGA1UECxMTQXV0aFN0YWdpbmcyNTA4MjAyNTEcMBoGA1UEAxMTQXV0aFN0YWdpbmcyNTA4MjAyNTEmMCQGCSqGSIb3DQEJARYXYW51cC5rdW1hckB1aWRhaS5uZXQuaW4wHhcNMjAwODI1MDAwMDAwWhcNMjUwODI1MDAwMDAwWjCBqTELMAkGA1UEBhMCSU4xEjAQBgNVBAgTCUthcm5hdGFrYTESMBAGA1UEBxMJQmFuZ2Fsb3JlMQ4wDAYDVQQKEwVVSURBSTEcMBoGA1UECxMTQXV0aFN0YWdpbmcyNTA4MjAyNTEcMBoGA1UEAxMTQXV0aFN0YWdpbmcyNTA4MjAyNTEmMCQGCSqGSIb3DQEJARYXYW51cC5rdW1hckB1aWRhaS5uZXQuaW4wggEiMA0GCSqGSIb3DQEBAQUAA4IBDwAwggEKAoIBAQCtnXWu8+uja+Us3z+TWjY1yV5KZq8I4CT9oHVk0hOMOhZz5Vash4mvj4mHa8u9y2/qZXIdIB8s006k2jz0dvnpBiMFzoJoQ5TSPwJl13gGKu/NTProBIELiDnOESfOFevQas48hMbHxvRIIrTUIZ+wL017uXCF/UIamdwRZ8SSoN897tWwrRmSutpsgDCE/F4k88XzfOyx2UyG+kJJZOYIWeYWMhLRH4ascP/OE1/9BtJ31wZEZFEUp0Saat5KNWLlDhKF4R8mwJc7+OMIOw5YPyjY/iW/OyoEwgxvjgqCizlWZnv+oRq8yBxtBkfwkakwxYv1rOamNbHpET30EB2TAgMBAAGjEjAQMA4GA1UdDwEB/wQEAwIF4DANBgkqhkiG9w0BAQsFAAOCAQEAVGhmm2h3d8aOBhoZonAN6C5W1NY0hsuKP7xZ3ZyVeEhs1/DIavaPmrNx3LISEJZ9UDwGJdP/6+1M86DXUK5dvyjpfQOESxnXFNqvbuQkh2C/IxawCWjQCjWgUm+yyRXnpvcgLGNYGhKxnmuZVJwJOlScc/6wjqvONscPV+neHwerrbFBq8DwXGgqiJU2dijRFpChhN09PSbkQ/y2ACOBOS87XJrcxBP+AyBSTdQNG+q94Ww/PKBDgIvnR2JzpYA+eHqu45CJDy5zA1oHT1N7JZlm5GPe798g5GMrBfd/CZ5GTeGRS+MNSAGmD3BjankxWFWMVdNiXjLs400EZdKQGg==";

    /**
     * This leaves every field except the three certificate strings null. Callers of the URL, host,
     * key, mode and array getters must therefore handle null on an instance built this way.
     */
    public SecurityConfigurationInfo() {
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public String getDefaultBaseUrl() {
        return this.defaultBaseUrl;
    }

    public String getDefaultRDMode() {
        return this.defaultRDMode;
    }

    public String getPlayBaseUrl() {
        return this.playBaseUrl;
    }

    public String getPpBaseUrl() {
        return this.ppBaseUrl;
    }

    /**
     * This returns the stored array itself, not a copy, and the same holds for the other pattern
     * getters. A caller that edits an element changes what every later reader sees.
     */
    public String[] getPpPatternAlgo() {
        return this.ppPatternAlgo;
    }

    public String[] getPpTestPatternAlgo() {
        return this.ppTestPatternAlgo;
    }

    /**
     * This returns the declaration-time literal unchanged, with no dependence on how the instance
     * was constructed.
     */
    public String getPreProductionUidaiCertificate() {
        return this.preProductionUidaiCertificate;
    }

    public String getProductionHostName() {
        return this.productionHostName;
    }

    public String getProductionUidaiCertificate() {
        return this.productionUidaiCertificate;
    }

    public String getStagingHostName() {
        return this.stagingHostName;
    }

    public String getStagingUidaiCertificate() {
        return this.stagingUidaiCertificate;
    }

    public String getiBaseUrl() {
        return this.iBaseUrl;
    }

    public String[] getiPatternAlgo() {
        return this.iPatternAlgo;
    }

    public String getpBaseUrl() {
        return this.pBaseUrl;
    }

    public String[] getpPatternAlgo() {
        return this.pPatternAlgo;
    }

    public String getsBaseUrl() {
        return this.sBaseUrl;
    }

    public String[] getsPatternAlgo() {
        return this.sPatternAlgo;
    }

    /**
     * Every parameter is a String or String[], so swapping two arguments of the same type, such as
     * pBaseUrl and ppBaseUrl, compiles without complaint and stores each value in the wrong field.
     * Callers must follow this exact order. No argument is checked, so nulls are stored as given.
     */
    public SecurityConfigurationInfo(String defaultBaseUrl, String defaultRDMode, String[] ppTestPatternAlgo, String[] ppPatternAlgo, String[] pPatternAlgo, String[] sPatternAlgo, String[] iPatternAlgo, String pBaseUrl, String ppBaseUrl, String sBaseUrl, String iBaseUrl, String playBaseUrl, String apiKey, String stagingHostName, String productionHostName) {
        this.defaultBaseUrl = defaultBaseUrl;
        this.defaultRDMode = defaultRDMode;
        // The assignment order differs from the parameter order, where ppTestPatternAlgo comes
        // before ppPatternAlgo, but this has no effect because each assignment is independent.
        this.ppPatternAlgo = ppPatternAlgo;
        this.ppTestPatternAlgo = ppTestPatternAlgo;
        this.pPatternAlgo = pPatternAlgo;
        this.sPatternAlgo = sPatternAlgo;
        this.iPatternAlgo = iPatternAlgo;
        this.pBaseUrl = pBaseUrl;
        this.ppBaseUrl = ppBaseUrl;
        this.sBaseUrl = sBaseUrl;
        this.iBaseUrl = iBaseUrl;
        this.playBaseUrl = playBaseUrl;
        // The key is stored exactly as passed and handed back unchanged by getApiKey.
        this.apiKey = apiKey;
        this.stagingHostName = stagingHostName;
        this.productionHostName = productionHostName;
    }
}
