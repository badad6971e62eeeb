#!/bin/sh
# 构建前准备：下载 deps.txt 的依赖，把普通 jar 与各 AAR 的 classes.jar 合并为 build/libs.jar，
# 再用 aapt 连接应用与各库的资源，生成 R（编入 libs.jar）和 build/res.ap_（Robolectric 读取）。
set -e
B=$PWD/build; rm -rf $B; mkdir -p $B/dl $B/c/META-INF/services $B/x $B/k $B/gen
awk -F: '/^[^#]/{x=$1~/^(androidx|io.coil|com.google.acc)/?"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>":""
 printf "<dependency><groupId>%s</groupId><artifactId>%s</artifactId><version>%s</version><type>%s</type>%s</dependency>\n",$1,$2,$3,$4?$4:"jar",x}' deps.txt |
 { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'; cat; echo '</dependencies></project>'; } > $B/pom.xml
mvn -q -B -f $B/pom.xml dependency:copy-dependencies -Dmdep.prependGroupId=true -DoutputDirectory=$B/dl
cd $B; S=; P=
for f in dl/*; do
  n=$(basename $f); j=$f
  case $f in *.aar)
    mkdir x/$n; unzip -qo $f -d x/$n; j=x/$n/classes.jar
    [ -d x/$n/res ] && S="$S -S x/$n/res"
    [ -s x/$n/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' x/$n/AndroidManifest.xml | head -1)";;
  esac
  [ -f $j ] || continue
  unzip -qo $j 'META-INF/*.kotlin_module' -d k 2>/dev/null && for m in k/META-INF/*.kotlin_module; do mv $m c/META-INF/$n-${m##*/}; done
  for s in $(unzip -Z1 $j 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do unzip -p $j $s >> c/$s; done
  unzip -qn $j -d c -x 'META-INF/*' || [ $? = 11 ]
done
sed -i -e 's/<id name="\([^"]*\)" *\/>/<item name="\1" type="id"\/>/g' -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' x/*/res/values*/*.xml
aapt package -f -m --auto-add-overlay --no-crunch -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $S --extra-packages ${P#:} -J gen -F res.ap_
javac -nowarn -d c $(find gen -name R.java)
cd c && jar cf ../libs.jar .
