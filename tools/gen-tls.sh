#!/usr/bin/env bash
# Run by the build (generate-test-resources): a self-signed certificate naming every host the app calls,
# a trust store for it, and a hosts file for the JDK that maps those hosts to this machine.
set -euo pipefail
T=target/tls; ip=${1:-127.0.0.1}; mkdir -p target
hosts=$(grep -v '^\s*$' stubs/backend/hosts.txt)
{ echo "127.0.0.1 localhost"; echo "127.0.0.1 $(hostname)"; echo "$hosts" | sed "s/^/$ip /"; } > "$T.hosts"
[ -e "$T/truststore.p12" ] && [ "$T/truststore.p12" -nt stubs/backend/hosts.txt ] && { mv "$T.hosts" "$T/hosts"; exit 0; }
rm -rf "$T"; mkdir -p "$T"; mv "$T.hosts" "$T/hosts"
san=$(echo "$hosts" | sed 's/^/dns:/' | paste -sd, -)
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stub.example" -ext "SAN=$san" \
  -keystore "$T/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
keytool -exportcert -rfc -alias stub -keystore "$T/server.p12" -storepass changeit -file "$T/server.crt"
keytool -importcert -noprompt -alias stub -file "$T/server.crt" -keystore "$T/truststore.p12" -storetype PKCS12 -storepass changeit
