// A geometry formula such as S=a*h/2, P=2*(a+b), d=√(a^2+b^2) or S=a*b*sin(γ)/2.
grammar Formula;

formula : NAME '=' expr EOF ;

expr : '(' expr ')'                 # parens
     | FUNCTION '(' expr ')'        # function
     | '√' expr                     # root
     | <assoc=right> expr '^' expr  # power
     | '-' expr                     # negation
     | expr op=('*' | '/') expr     # multiplication
     | expr op=('+' | '-') expr     # addition
     | NUMBER                       # number
     | 'π'                          # pi
     | NAME                         # name
     ;

FUNCTION : 'sin' | 'cos' | 'tan' ;
NUMBER : [0-9]+ ('.' [0-9]+)? ;
NAME : [a-zA-Zα-ωΑ-Ω] [a-zA-Z0-9_α-ωΑ-Ω]* ;
WS : [ \t]+ -> skip ;
