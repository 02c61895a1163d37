#!/usr/bin/env bash
# Lo llama Maven en generate-sources: saca las clases de cada AAR a target/classes y genera R y
# el paquete de recursos (que lee Robolectric) con el aapt de Debian.
# Las AAR que solo usan las pruebas (las de Robolectric) dan sus clases a target/test-classes.
# Uso: recursos.sh <AARs> <target/classes> <fuentes de R> <fichero .ap_> <AARs de prueba> <target/test-classes>
set -eu
aars=$1; clases=$2; fuentes_r=$3; ap=$4; aars_prueba=$5; clases_prueba=$6
mkdir -p "$clases" "$fuentes_r" "$clases_prueba"
for aar in "$aars_prueba"/*.aar; do
  if [ ! -f "$aars/$(basename "$aar")" ]; then
    unzip -p "$aar" classes.jar > "$aar.jar"
    unzip -qo "$aar.jar" -d "$clases_prueba" -x 'META-INF/*'
  fi
done
paquetes=''; recursos=()
for aar in "$aars"/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$clases" -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then recursos+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  paquetes="$paquetes${paquetes:+:}$p"
done
aapt package -f -m --auto-add-overlay --extra-packages "$paquetes" -J "$fuentes_r" \
  -M AndroidManifest.xml -S res "${recursos[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$ap"
