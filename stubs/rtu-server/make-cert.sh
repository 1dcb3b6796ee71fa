#!/bin/sh
# Stand-in for the telephony server (written from the app's client code): makes its self-signed
# certificate. Usage: make-cert.sh OUT_DIR [PASSWORD=changeit]
# Writes OUT_DIR/server.p12 (server keystore, alias "server") and OUT_DIR/truststore.p12 for the
# client JVM: -Djavax.net.ssl.trustStore=OUT_DIR/truststore.p12 -Djavax.net.ssl.trustStorePassword=PASSWORD
set -e
out=${1:?usage: make-cert.sh OUT_DIR [PASSWORD]}
pw=${2:-changeit}
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.cer"
keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -storetype PKCS12 -keystore "$out/server.p12" -storepass "$pw" -keypass "$pw"
keytool -exportcert -alias server -keystore "$out/server.p12" -storepass "$pw" -rfc -file "$out/server.cer"
keytool -importcert -noprompt -alias rtu-stub -file "$out/server.cer" -storetype PKCS12 \
  -keystore "$out/truststore.p12" -storepass "$pw"
echo "keystore: $out/server.p12  truststore: $out/truststore.p12  password: $pw"
