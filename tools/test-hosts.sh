#!/usr/bin/env bash
# For the tests: maps the servers' host names to loopback addresses and makes a key pair for the
# HTTPS stand-ins, with a trust store that holds its certificate. Made once per build directory.
set -euo pipefail
t=$1/target
mkdir -p "$t"
printf '127.0.0.1 localhost\n127.0.0.2 software.vendor.example\n127.0.0.3 api.u-on.ru\n' > "$t/hosts"
if [ ! -f "$t/standin-trust.p12" ]; then
    rm -f "$t/standin-keys.p12" "$t/standin.crt"
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
        -ext SAN=dns:software.vendor.example,dns:api.u-on.ru -storetype PKCS12 \
        -keystore "$t/standin-keys.p12" -storepass standin -keypass standin
    keytool -exportcert -alias standin -keystore "$t/standin-keys.p12" -storepass standin -file "$t/standin.crt"
    keytool -importcert -noprompt -alias standin -file "$t/standin.crt" -storetype PKCS12 \
        -keystore "$t/standin-trust.p12" -storepass standin
fi
