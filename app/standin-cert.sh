#!/usr/bin/env bash
# Makes the stand-in server's self-signed certificate (SAN: every name in stubs/hosts) in
# standin/server.p12, and the trust store that trusts it, standin/truststore.p12 (both with password
# "standin"), plus standin/standin.pem for curl.  Argument: the app module's target folder.
set -euo pipefail
out=$1/standin
hosts=$(cd "$(dirname "$0")/.." && pwd)/stubs/hosts
[ "$out/truststore.p12" -nt "$hosts" ] && exit 0
rm -rf "$out"
mkdir -p "$out"
san=$(grep -v '^#' "$hosts" | awk '{ for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i }')
keytool -genkeypair -keystore "$out/server.p12" -storetype PKCS12 -storepass standin -alias standin \
  -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin -ext "SAN=$san"
keytool -exportcert -keystore "$out/server.p12" -storepass standin -alias standin -rfc -file "$out/standin.pem"
keytool -importcert -noprompt -keystore "$out/truststore.p12" -storetype PKCS12 -storepass standin \
  -alias standin -file "$out/standin.pem"
